/*
 * The third wizard page maps test attributes to the Jira fields of the chosen issue type. It
 * counts as complete only when every required field without a default value appears in some
 * mapping. The first isPageComplete call, triggered when the link page is shown, starts a
 * background thread that loads the selected table's attributes. setVisible waits for that thread,
 * rebuilds the required field list if the project or issue type has changed, and then sets up the
 * Jira content provider and table. setMainSettingsPage must be called so that the first page's
 * selection can be read.
 */
package com.zalnono.testona.export.jira.wizard;

import com.zalnono.shared.connector.jira.impl.Field;
import com.zalnono.shared.connector.jira.impl.IssueType;
import com.zalnono.shared.connector.jira.impl.JiraDatabase;
import com.zalnono.shared.connector.jira.impl.Project;
import com.zalnono.shared.database.AttributeAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.logging.Logger;
import com.zalnono.testona.export.database.tests.exporter.SimpleMappingEntry;
import com.zalnono.testona.export.database.tests.ui.wizard.DbExportMappingPage;
import com.zalnono.testona.export.database.tests.ui.wizard.MappingComposite;
import com.zalnono.testona.part.editor.ITestonaEditor;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class JiraExportPage3 extends DbExportMappingPage {

	private ITestonaEditor editor;
	private JiraExportPage1 tableSelector;
	private List<AttributeAdapter> requiredFields;
	/**
	 * This makes isPageComplete start the background thread at most once per page instance.
	 */
	private boolean isStarted = false;
	private ITableAdapter selectedTable;
	private IssueType selectedIssueType;
	private JiraAttributesFilter jiraAttributeFilter;
	private JiraAttributeContentProvider jiraAttributeContentProvider;
	/**
	 * Kept so that setVisible can join it before reading the required fields.
	 */
	private Thread thread;

	public JiraExportPage3(ITestonaEditor iTestonaEditor) {
		super();
		this.editor = iTestonaEditor;
		this.jiraAttributeFilter = new JiraAttributesFilter();
		this.jiraAttributeContentProvider = new JiraAttributeContentProvider();
	}

	@Override
	public MappingComposite getMappingComposite(Composite rootComp) {
		MappingComposite mappingComposite = new MappingComposite(rootComp) {
			@Override
			public void createExportButtons(Composite parent) {
				selectionChangedListener = event -> {
					// When the last row changes, a new empty row is appended, so a blank row is
					// always offered; for example, with 3 rows a change at index 2 gives 3 == 2 +
					// 1 and adds one.
					if (getMappingsCount() == getMappingIndex(event.widget) + 1) {
						addMapping();
					}
					JiraExportPage3.this.setPageComplete(areRequiredFieldsMapped());
				};

				// The Jira filter and content provider replace the generic ones, so only fields of
				// the chosen issue type are offered.
				dbAttrFilter = jiraAttributeFilter;
				dbAttrContentProvider = jiraAttributeContentProvider;
			}
			
			@Override
			protected void loadMapping() {
				// Saved mappings may already cover the required fields, so completeness is checked
				// again after loading.
				super.loadMapping();
				JiraExportPage3.this.setPageComplete(areRequiredFieldsMapped());
			}
	
			
		};
		mappingComposite.createExportToOneIssueButton();
		return mappingComposite;
	}

	@Override
	public boolean isPageComplete() {
		// Nothing can be checked until the first page has a selected project.
		if(tableSelector == null || tableSelector.getSelectedTable() == null) {
			return false;
		}
		// The first call starts the fetch and reports incomplete. While requiredFields stays null,
		// later calls return false through areRequiredFieldsMapped.
		if(requiredFields == null && !isStarted)
		{
			isStarted = true;
			thread = new Thread(this::prepareFields,"Getting required Fields");
			thread.start();
			return false;
		}
		return areRequiredFieldsMapped();
	}

	private void prepareFields() {
		try {
			// This runs off the display thread, so the connection work does not block the UI; the
			// return value is not used.
			tableSelector.getSelectedTable().getTableEntryAttributes();
		} catch (ConnectionException e) {
			Logger.error("Error while retrieving metadata from database", e);
		}

	}

	private boolean areRequiredFieldsMapped() {
		// Check that every required field has a mapping
		List<SimpleMappingEntry> mappings = mappingsComp.getMappings();
		if(requiredFields == null){
			return false;
		}
		// The copy keeps requiredFields intact while mapped fields are removed from it. For
		// example, required [Summary, Priority] with only Summary mapped leaves [Priority], which
		// is named in the message, and the method returns false.
		LinkedList<AttributeAdapter> copyOfRequiredFields = new LinkedList<AttributeAdapter>(requiredFields);

		for (SimpleMappingEntry simpleMappingEntry : mappings) {
			copyOfRequiredFields.remove(simpleMappingEntry.getAttribute());
		}
		if (!copyOfRequiredFields.isEmpty()) {
			setMessage("Please provide Mapping for required fields: " + copyOfRequiredFields.toString());
			return false;
		}
		setMessage(null);
		return true;
	}

	public List<AttributeAdapter> getRequiredFields() {
			// Rebuilds the list from the selected issue type: fields that pass the filter, are
			// required, and have no default. Needs a selected table and issue type. If the fields
			// cannot be fetched, requiredFields is left null and the page stays incomplete.
			selectedTable = tableSelector.getSelectedTable();
			selectedIssueType = tableSelector.getIssueType();
			// The list is recreated on each call, so fields from an earlier project or issue type
			// do not carry over.
			requiredFields = new LinkedList<AttributeAdapter>();
			loadFields();
			Project project  = (Project) selectedTable.getParent();
			HashSet<Field> fields = project.getIssuetype(tableSelector.getIssueType().name).fields;
			if(requiredFields != null && tableSelector != null && tableSelector.getIssueType() != null && fields != null){
				for (Field field : fields) {
					if(!jiraAttributeFilter.select(field))
						continue;
					// A required field that has a default can be left unmapped.
					if(field.required && field.hasDefaultValue == false)
						requiredFields.add(field);
				}
			}
				
			return requiredFields;
		
	}

	private void loadFields() {
		try {
			Project project = (Project) selectedTable.getParent();
			// The project's parent is the database. The return value of getFieldsFor is not used;
			// the fields are then read from the project's issue type in getRequiredFields.
			JiraDatabase jiradb = (JiraDatabase) project.getParent();
			jiradb.getCommunicator().getFieldsFor(project);
		} catch (ConnectionException e) {
			Logger.error(e);
			requiredFields = null;
		}
		
	}

	@Override
	public void setVisible( boolean visible )
	{
	    super.setVisible( visible );
	    if( visible )
	    {
	    	try {
				// This waits for the fetch started in isPageComplete, so the checks below see its
				// result.
				thread.join();
			} catch (InterruptedException e) {
				Logger.debug("getting requiredfields was interrupted");
			}
	    	if(requiredFields == null || !tableSelector.getSelectedTable().equals(selectedTable)
	    			|| !tableSelector.getIssueType().equals(selectedIssueType)) {
	    		// Not loaded, or project or issue type has changed since the required fields were last loaded
	    		getRequiredFields();
	    	}
	    	// The content provider gets the issue type before setTable, so the attribute choices
	    	// built for the table belong to that type.
	    	jiraAttributeContentProvider.setIssueType(tableSelector.getIssueType());
	    	setTable(editor, tableSelector.getSelectedTable());
	    	// Completeness is recomputed for the current mappings, since the required fields may
	    	// just have changed.
	    	setPageComplete(areRequiredFieldsMapped());
	    }
	}

	public void setMainSettingsPage(JiraExportPage1 mainSettingsPage) {
		this.tableSelector = mainSettingsPage;
	}
}
