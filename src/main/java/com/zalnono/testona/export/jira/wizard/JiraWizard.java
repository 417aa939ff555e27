/*
 * Runs a multi-page wizard that exports editor test items to Jira. Pages are built in reverse
 * order because each one takes the page after it, and page 3 is then handed a reference back to
 * page 1. createExporter builds the exporter from the three settings pages and the chosen test
 * cases. When settings are stored, both mappings are written into the editor model's mapping tag.
 */
package com.zalnono.testona.export.jira.wizard;

import com.zalnono.testona.TestonaObject;
import com.zalnono.testona.export.commands.IExporter;
import com.zalnono.testona.export.database.tests.model.DbMappingState;
import com.zalnono.testona.export.database.tests.model.DbMappingTag;
import com.zalnono.testona.export.jira.commands.JiraExporter;
import com.zalnono.testona.export.wizard.TestonaWizard;
import com.zalnono.testona.util.ModelHelper;

import java.util.Collections;
import java.util.Map;

import org.eclipse.emf.transaction.RecordingCommand;

public class JiraWizard extends TestonaWizard {                                            
	private JiraExportPage1 mainSettingsPage1;
	private JiraExportPage2 issuelinksPage2;
	private JiraExportPage3 dbMappingPage;
	private ExportTestItemSelectionPage itemSelectionPage;
	
	public JiraWizard() {
		super(true); //pass true because JiraWizard uses itemSelectionPage
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		this.dbMappingPage = new JiraExportPage3(getEditor());
		this.issuelinksPage2 = new JiraExportPage2("Jira export wizard page2", getEditor(), dbMappingPage);
		this.mainSettingsPage1 = new JiraExportPage1("Jira export wizard page1", issuelinksPage2);
		dbMappingPage.setMainSettingsPage(mainSettingsPage1);
		
		itemSelectionPage = new ExportTestItemSelectionPage();

		// Sets the page order: item selection, main settings, issue links, then database mapping.
		addPage(itemSelectionPage);
		addPage(mainSettingsPage1);
		addPage(issuelinksPage2);
		addPage(dbMappingPage);
	}

	@Override
	public IExporter createExporter() {
		JiraExporter jiraExporter = new JiraExporter(mainSettingsPage1, issuelinksPage2, dbMappingPage, itemSelectionPage.getTestCasesToExport());
		// Link mappings are updated before the editor is set and the exporter is returned.
		jiraExporter.updateLinkMappings();
		jiraExporter.setEditor(getEditor());
		return jiraExporter;
	}

	@Override
	protected Map<String, String> updateConfiguration(Map<String, String> configuration) {
		// Always returns an empty map, so nothing is added to the configuration.
		return Collections.emptyMap();
	}
	
	@Override
	protected void storeWizardSettings(){
		saveMappingtoDbMappingTag();
	}

	private void saveMappingtoDbMappingTag() {
		// Nothing is saved when there are no database mapping pairs or when no Jira database is
		// chosen.
		if(dbMappingPage.mappingsComp.getMappingsAsPairs().isEmpty() || mainSettingsPage1 == null || mainSettingsPage1.getJiraDB() == null) return;
		
		// The change runs inside an EMF RecordingCommand so that the tag update goes through the
		// editor's editing domain.
		ModelHelper.executeEMFCommand(testonaEditor.getEditingDomain(), new RecordingCommand(testonaEditor.getEditingDomain(), "Change Database Mapping") {
			@Override
			protected void doExecute() {
				TestonaObject testonaObject = testonaEditor.getTestonaObject();
				DbMappingTag tag = (DbMappingTag) testonaObject.getTagByType(DbMappingTag.class.getSimpleName());
				DbMappingState dbMappingState = new DbMappingState(dbMappingPage.mappingsComp.getMappingsAsPairs());
				// Field mappings are stored under the database name and link mappings under that
				// name plus "links", so both can sit on one tag.
				tag.setMappingState(dbMappingState, mainSettingsPage1.getJiraDB().getName());
				
				DbMappingState linkMappingState = new DbMappingState(issuelinksPage2.mappingsComp.getMappingsAsPairs());
	            tag.setMappingState(linkMappingState, mainSettingsPage1.getJiraDB().getName() + "links");
	            
				testonaEditor.setEditorDirty();
			}				
		});		
	}
	
}
