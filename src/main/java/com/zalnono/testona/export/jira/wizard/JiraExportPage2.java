/*
 * The second wizard page maps Jira issue link types to the requirement ids linked from the tests.
 * Its composite is filled by setDB, which JiraExportPage1 calls when an issue type is chosen.
 * setDB loads the mapping saved in the editor's DbMappingTag under the database name plus "links",
 * or a single default pair. Showing the page marks it complete and calls the mapping page's
 * isPageComplete, which starts fetching that page's fields.
 */
package com.zalnono.testona.export.jira.wizard;

import com.zalnono.shared.connector.jira.impl.JiraDatabase;
import com.zalnono.testona.export.database.tests.model.DbMappingState;
import com.zalnono.testona.export.database.tests.model.DbMappingTag;
import com.zalnono.testona.export.wizard.TestonaWizardPage;
import com.zalnono.testona.part.editor.ITestonaEditor;
import com.zalnono.testona.utils.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class JiraExportPage2 extends TestonaWizardPage{

	JiraMappingComposite mappingsComp;
	private ITestonaEditor editor;
	private JiraExportPage3 dbMappingPage;

	protected JiraExportPage2(String pageName, ITestonaEditor iTestonaEditor, JiraExportPage3 dbMappingPage) {
		super(pageName);
		setTitle("Issue Link Types");
		setDescription("Choose the linking types between linked issues and new issues");
		this.editor = iTestonaEditor;
		this.dbMappingPage = dbMappingPage;
	}

	@Override
	public void createClient(Composite parent) {
		//Scrollable container for the link type mappings
		ScrolledComposite rootComp = new ScrolledComposite(parent, SWT.V_SCROLL);
		rootComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Both expand flags let the mapping composite fill the scrolled area instead of keeping
		// its preferred size.
		rootComp.setExpandHorizontal(true);
		rootComp.setExpandVertical(true);
		mappingsComp = new JiraMappingComposite(rootComp);
		mappingsComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		rootComp.setContent(mappingsComp);
		// The page is incomplete until it is first shown; setVisible then completes it.
		setPageComplete(false);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The page counts as complete whenever it is shown, whatever the mappings contain.
		setPageComplete(true);
		// lets JiraExportPage3 start preparing its fields
		dbMappingPage.isPageComplete();
	}

	@Override
	public void evaluateClient(Composite parent) {
	}

	public HashMap<String, String> getMappings(){
		return mappingsComp.getHashMappings();
	}
	
	public void setDB(JiraDatabase jiradb) {
		// The work is posted to the display thread. mappingsComp must already exist, so
		// createClient has to have run before the issue type is chosen on the first page.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				mappingsComp.setInput(editor, jiradb);
				mappingsComp.loadMappings(getMapping(editor, jiradb));
			}
		});
		
	}

	private boolean existsMapping(ITestonaEditor editor, JiraDatabase jiradb) {
		DbMappingTag tag = (DbMappingTag) editor.getTestonaObject().getTagByType("DbMappingTag");
		// The state key is the database name plus "links"; for example, a database named "prod"
		// uses "prodlinks". An absent tag, absent state or empty state all count as no mapping.
		DbMappingState mappingState = (tag == null ? null : tag.getMappingState(jiradb.getName()+"links"));
		if(mappingState != null && !mappingState.isEmpty())
			return true;
		else
			return false;
	}

	private List<Pair<Object, String>> getMapping(ITestonaEditor editor, JiraDatabase jiradb) {
		if(existsMapping(editor, jiradb)) {
			return ((DbMappingTag) editor.getTestonaObject().getTagByType("DbMappingTag")).getMappingState(jiradb.getName()+"links").asPairsList();
		} else {
			List<Pair<Object, String>> returnList = new ArrayList<Pair<Object, String>>();
			// The default links "relates to" to every linked issue; the second value equals
			// JiraLinkTypesProvider.ALL_LINKED_ISSUES.
			Pair<Object, String> returnPair = new Pair<Object, String>("relates to", "all linked issues");
			returnList.add(returnPair);
			return returnList;
		}
	}

	public JiraMappingComposite getMappingsComp() {
		return mappingsComp;
	}

}
