/*
 * Supplies the SWT panel in which a user pairs Jira link types with editor items, one row per
 * mapping. Each row adds three child controls in a fixed order: a link-type combo filled from the
 * Jira database, an item combo filled from the editor and sorted by text, and an "x" label that
 * removes the row. Selections are read back by position in the child list, so that order is what
 * ties the reading code to addMapping. setInput must supply the editor and database before rows
 * are filled, and changing either one resets the mapping.
 */
package com.zalnono.testona.export.jira.wizard;

import com.zalnono.shared.connector.jira.impl.JiraDatabase;
import com.zalnono.testona.export.database.tests.ui.wizard.MappingComposite;
import com.zalnono.testona.part.editor.ITestonaEditor;
import com.zalnono.testona.util.StringComparator;
import com.zalnono.testona.utils.Pair;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class JiraMappingComposite extends MappingComposite {

	/**
	 * Shared by both combos of every row and read by addMapping, so it must be set before any row
	 * is created.
	 */
	private IStructuredContentProvider contentProvider; 
	private JiraDatabase jiradb;
	
	public JiraMappingComposite(Composite parent) {
		super(parent);
	}

	@Override
	protected void init() {
		// Assigned before super.init() so the provider already exists if the base initialisation
		// adds rows.
		contentProvider = new JiraLinkTypesProvider();
		super.init();
	}
	
	/**
	 * Keys are item selections and values are link-type selections; rows missing either one are
	 * skipped.
	 */
	public HashMap<String, String> getHashMappings() {	
		HashMap<String, String> mappings = new HashMap<String, String>();
		for(int i = 0; i < getMappingsCount(); i++) {
			String issueid = getTestonaSelection(i);
			if(issueid != null && getDbSelection(i) != null) {
				// When an item appears in several rows, its link types are joined with ";;", for
				// example "blocks;;relates".
				String linktype = mappings.get(issueid) != null ? mappings.get(issueid) + ";;" + getDbSelection(i) :  getDbSelection(i); 
				mappings.put(issueid, linktype);
			}
		}
		return mappings;
	}

	/**
	 * Each pair holds the link type first and the item second, keeping duplicates and row order;
	 * incomplete rows are skipped.
	 */
	public List<Pair<Object, String>> getMappingsAsPairs() {
		List<Pair<Object, String>> mappings = new LinkedList<Pair<Object, String>>();
		for(int i = 0; i < getMappingsCount(); i++) {
			String issueid = getTestonaSelection(i);
			if(issueid != null) {
				String linktype = getDbSelection(i);
				if(linktype != null) {
					Pair<Object, String> entry = new Pair<Object, String>(linktype, issueid);
					mappings.add(entry);
				}
			}
		}
		return mappings;
	}

	private String getTestonaSelection(int index) {
		return getSelection(index, 1);
	}
	private String getDbSelection(int index) {
		return getSelection(index, 0);
	}
	
	/**
	 * Child index is headerItemsCount + index * 3 + offset, where offset 0 is the link-type combo
	 * and 1 the item combo; with 2 header items, row 1's item combo is child 2 + 3 + 1 = 6.
	 */
	private String getSelection(int index, int offset) {
		int childIndex = headerItemsCount + index * 3 + offset;
		Control[] children = getChildren();
		// Returns null rather than failing when the row index runs past the existing children.
		if(childIndex >= children.length) return null;
		
		Combo combo = (Combo) children[childIndex];
		Object data = combo.getData();
		// The viewer is found through the combo's data, which addMapping sets; a combo without it
		// yields null.
		if(!(data instanceof ComboViewer)) return null;
		
		ComboViewer viewer = (ComboViewer) data;
		ISelection selection = viewer.getSelection();
		// An empty selection gives null, and otherwise the first selected element's text is
		// returned.
		return selection.isEmpty() ? null : selection instanceof StructuredSelection ? ((StructuredSelection) selection).getFirstElement().toString() : selection.toString();
	}

	public void createExportButtons(Composite parent) {
		
	}

	/**
	 * Editor and database are compared by identity; the rows are reset and true is returned only
	 * when one of them changes.
	 */
	public boolean setInput(ITestonaEditor editor, JiraDatabase jiradb) {
		if(this.editor != editor || this.jiradb != jiradb) {
			this.editor = editor;
			this.jiradb = jiradb;
			resetMapping();
			return true;
		}
		return false;
	}

	protected void addMapping() {
		// This combo is created first so that it sits at offset 0 of the row, where getDbSelection
		// looks for it.
		final ComboViewer dbAttrCombo = new ComboViewer(this, SWT.READ_ONLY);
		dbAttrCombo.getCombo().setLayoutData(comboGridData);  
		dbAttrCombo.setContentProvider(contentProvider);
		dbAttrCombo.setInput(jiradb);

		//selectionChangedListener -> triggers event when user selects something
		//RefreshDbAttrComboListener: refreshes the combo when it gains focus
		dbAttrCombo.getCombo().addListener(SWT.Selection, selectionChangedListener);
		// Storing the viewer on its combo lets getSelection recover it from the child list.
		dbAttrCombo.getCombo().setData(dbAttrCombo);
		dbAttrCombo.getCombo().addListener(SWT.FocusIn, new RefreshDbAttrComboListener(dbAttrCombo));

		
		final ComboViewer testonaCombo = new ComboViewer(this, SWT.READ_ONLY);
		testonaCombo.getCombo().setLayoutData(comboGridData);
		testonaCombo.setContentProvider(contentProvider);
		testonaCombo.setComparator(new ViewerComparator(new StringComparator<Object>() {
			public String getValue(Object arg) {
				return arg.toString();
			}
		}));
		testonaCombo.setInput(editor);
		testonaCombo.getCombo().addListener(SWT.Selection, selectionChangedListener);
		testonaCombo.getCombo().setData(testonaCombo);
			
		Label deleteButton = new Label(this, SWT.NONE);
		deleteButton.setText("x");
		deleteButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		// Removal receives all three controls of the row, keeping the three-per-row layout intact.
		deleteButton.addListener(SWT.MouseDown, new RemoveMapping(this, new Control[]{testonaCombo.getCombo(), dbAttrCombo.getCombo(), deleteButton}));
		
		layout(false, true);
	}

	public IStructuredContentProvider getContentProvider() {
		return contentProvider;
	}

	public JiraDatabase getJiradb() {
		return jiradb;
	}
	
}
