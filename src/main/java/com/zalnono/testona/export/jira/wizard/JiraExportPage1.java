/*
 * The first wizard page lets the user pick a Jira database, a project and an issue type from three
 * cascading combos. Choosing a database connects on a background thread and fills the project
 * combo. Choosing a project fills the issue types, either from the project itself or from a
 * background fetch. Choosing an issue type writes all three choices to the preference store, marks
 * the page complete and hands the database to the link page. On creation, loadConfiguration
 * preselects earlier choices through polling threads, and the static fields carry the selection to
 * the later pages.
 */
package com.zalnono.testona.export.jira.wizard;

import com.zalnono.shared.connector.jira.impl.FilteredIssues;
import com.zalnono.shared.connector.jira.impl.IssueType;
import com.zalnono.shared.connector.jira.impl.JiraDatabase;
import com.zalnono.shared.connector.jira.impl.Project;
import com.zalnono.shared.database.IDatabaseItemAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.database.manager.ConnectionManager;
import com.zalnono.shared.database.manager.ExtensionException;
import com.zalnono.shared.database.ui.preferences.PreferenceSource;
import com.zalnono.shared.database.ui.preferences.PreferenceSourceProvider;
import com.zalnono.shared.logging.Logger;
import com.zalnono.testona.export.jira.Activator;
import com.zalnono.testona.export.wizard.TestonaWizardPage;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class JiraExportPage1 extends TestonaWizardPage {

	private PreferenceSource prefsource;

	ComboViewer projectsCombo;

	/**
	 * Static, so it is shared by every instance of this page and outlives a single wizard; the
	 * later pages read it through getSelectedTable and getJiraProject.
	 */
	private static FilteredIssues projectTable;

	private static JiraDatabase jiradb;
	private static String dbname;

	ComboViewer issueTypesCombo;
	
	protected List<IssueType> issueTypes;

	private ComboViewer databasesCombo;

	private IPreferenceStore store;


	/**
	 * Written by the background thread in setDatabase and read inside the posted runnable; it is
	 * null after a failed fetch.
	 */
	List<IDatabaseItemAdapter> projects;
	private JiraExportPage2 issuelinkPage;
	/**
	 * Static like projectTable, and passed to setCombo in loadConfiguration; since it is not a
	 * String, setCombo falls back to the stored ISSUETYPE preference.
	 */
	private static IssueType chosenIssueType;
	
	/**
	 * The link page is kept so that choosing an issue type can push the connected database to it.
	 */
	public JiraExportPage1(String pageName, JiraExportPage2 issuelinkPage) {
		super(pageName);
		setTitle("Settings for Testcase export to Jira");
		setDescription("Wizard Page description");
		this.prefsource = PreferenceSourceProvider.INSTANCE.getPreferenceSource();
		this.store = Activator.getDefault().getPreferenceStore();
		this.issuelinkPage = issuelinkPage;
	}

	/**
	 * Throws NullPointerException if no project has been selected yet, because projectTable is
	 * then null.
	 */
	public Project getJiraProject() {
		return projectTable.project;
	}
	
	public ITableAdapter getSelectedTable() {
		return projectTable;
	}
	
	public JiraDatabase getJiraDB() {
		return jiradb;
	}

	
	public IssueType getIssueType() {
		return chosenIssueType;
	}

	@Override
	public void createClient(Composite parent) {
		// Order matters: the viewers must exist before providers and listeners are attached, and
		// setInputs must fill the database combo before loadConfiguration tests its first element.
		createControls(parent);
		addContentProvider();
		addListener();
		setInputs();
		loadConfiguration();
	}

	private void addContentProvider() {
		// One provider instance serves all three viewers.
		JiraDBsContentProvider contentProvider = new JiraDBsContentProvider();
		databasesCombo.setContentProvider(contentProvider);
		projectsCombo.setContentProvider(contentProvider);
		issueTypesCombo.setContentProvider(contentProvider);
	}

	private void addListener() {
		databasesCombo.addSelectionChangedListener(this::setDatabase);
		projectsCombo.addSelectionChangedListener(this::setProject);
		issueTypesCombo.addSelectionChangedListener(this::setIssueType);
	}

	private void setInputs() {
		// The input is the set of configured Jira database names; setDatabase maps the selected
		// name back through the same settings map to get its connection settings.
		databasesCombo.setInput(this.prefsource.loadSettings().getDBsFor("jira").keySet());
	}

	private void createControls(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd_container = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
		gd_container.widthHint = 527;
		container.setLayoutData(gd_container);
		container.setLayout(new GridLayout(2, false));
		
		Label lblJiraDatabase = new Label(container, SWT.NONE);
		lblJiraDatabase.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblJiraDatabase.setText("Jira Database");
		
		databasesCombo = new ComboViewer(container, SWT.BORDER | SWT.V_SCROLL);
		databasesCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblProject = new Label(container, SWT.NONE);
		lblProject.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProject.setText("Project");
		
		projectsCombo = new ComboViewer(container, SWT.NONE);
		projectsCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblIssueType = new Label(container, SWT.NONE);
		lblIssueType.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIssueType.setText("Issue Type");
		
		issueTypesCombo = new ComboViewer(container, SWT.NONE);
		issueTypesCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
	}

	/**
	 * Connecting and listing projects runs off the UI thread. The project combo is filled through
	 * asyncExec because SWT widgets may only be touched on the display thread. If the fetch fails,
	 * the combo is emptied.
	 */
	protected void setDatabase(SelectionChangedEvent event) {
		// The page stays incomplete until an issue type is chosen again, because any earlier
		// project and issue type no longer match the new database.
		setPageComplete(false);
		setMessage("Fetching Projects...");
			
		Thread t = new Thread(() -> {
			try {
				// The selected name is looked up in the Jira settings map, and ConnectionManager
				// returns the database for that entry, cast to JiraDatabase.
				jiradb = ((JiraDatabase) ConnectionManager.INSTANCE
						.getDatabase(prefsource.loadSettings().getDBsFor("jira").get(
								((StructuredSelection) event.getSelection()).getFirstElement().toString())));
				projects = jiradb.getCommunicator().getProjectsAsTables(true);
				
			} catch (ExtensionException | ConnectionException e) {
				e.printStackTrace();
				Logger.error(e.getLocalizedMessage(), e);
				projects = null;
			}
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					projectsCombo.setInput(projects);
					setMessage("Select Project");
				}
			});
		});
		t.start();
	}

	protected void setProject(SelectionChangedEvent event) {
		setPageComplete(false);
		// The cast relies on the project combo holding the FilteredIssues objects returned by
		// getProjectsAsTables.
		projectTable = (FilteredIssues) ((StructuredSelection) event.getSelection()).getFirstElement();
		// If the project already carries its issue types, they are set directly on the UI thread;
		// otherwise the communicator's issue types are fetched in the background into the
		// issueTypes field, not onto the project.
		if (projectTable.project.issuetypes == null) {
			setMessage("Fetching Issue Types...");
			Thread t = new Thread(() -> {
				try {
					issueTypes = jiradb.getCommunicator().getIssueTypes();
				} catch (ConnectionException e) {
					e.printStackTrace();
					Logger.error(e.getLocalizedMessage(), e);
					issueTypes = null;
				}
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						issueTypesCombo.setInput(issueTypes);
						setMessage("Select Issue Type");
					}
				});
			});
			t.start();
		} else {
			issueTypesCombo.setInput(projectTable.project.issuetypes);
			setMessage("Select Issue Type");
		}
	}

	private void setIssueType(SelectionChangedEvent event) {
		chosenIssueType = (IssueType) ((StructuredSelection) event.getSelection()).getFirstElement();
		
		// The settings are read from the combos' current selections, so all three must be selected
		// at this point, which is the case when an issue type has just been picked.
		saveSettings();
		setPageComplete(true);
		//initial call to load mappingslist (to create mappingentries with initial state)
		issuelinkPage.setDB(jiradb);
		
	}

	private void saveSettings() {
		// If a combo has no selection, getConfiguration returns fewer keys, and only the keys
		// present are written.
		Map<String, String> settings = getConfiguration();
		for(Map.Entry<String, String> entry : settings.entrySet()) {
			store.setValue(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public void evaluateClient(Composite parent) {
	}

	@Override
	public void setConfiguration(final Map<String, String> configuration) {
		if(configuration == null)
			return;
	}
	
	private void loadConfiguration() {
		//First check if the database has been set. If not, tell user to add it in the preferences.
		if(databasesCombo.getElementAt(0) == null) {
			setMessage("Please provide Jira Database settings in Window->Preferences->Requirements");
			return;
		}
		
		// The database combo is already filled, so it is selected at once, and the listener starts
		// setDatabase. The other two combos fill asynchronously, so threads wait for them, and
		// each selection in turn triggers the next stage of the cascade.
		setCombo(dbname, databasesCombo, "DATABASE");
		startThread(projectTable, projectsCombo, "PROJECT", "waiting for projects");
		startThread(chosenIssueType, issueTypesCombo, "ISSUETYPE", "waiting for issuetypes");		
	}

	/**
	 * Polls every 100 ms until the combo has a first element, then selects on the UI thread. There
	 * is no timeout; polling ends when the combo is disposed. An interrupt is logged and ends polling.
	 */
	private void startThread(Object stored, ComboViewer combo, String storeConstant, String threadname) {
		Thread t = new Thread(() -> {
			while(combo.getElementAt(0) == null) {
				if(combo.getControl().isDisposed())
					return;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Logger.error("Thread sleep error, while waiting for "+storeConstant+" to be set in comboviewer of Jira export", e);
					return;
				}
			}
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// setCombo touches the widget, so it runs on the display thread.
					setCombo(stored, combo, storeConstant);
				}
			});
		});
		t.setName(threadname);
		t.start();
	}
	
	/**
	 * Chooses what to select. A non-empty String in stored is selected as is. Otherwise the item
	 * whose toString equals the preference under storeConstant is selected; for example, PROJECT
	 * "ABC" with items "XYZ" and "ABC" selects "ABC". If nothing matches, nothing is selected and
	 * the cascade stops. With no preference at all, the first element is selected.
	 */
	final void setCombo(Object stored, ComboViewer combo, String storeConstant) {
		if(stored != null && stored instanceof String && !((String) stored).isEmpty()) {
			combo.setSelection(new StructuredSelection(stored));
			return;
		}
		if(store.getString(storeConstant) != null && !store.getString(storeConstant).isEmpty()) {
			// This assumes the combo input is a Collection; for the database combo it is the key
			// set from setInputs.
			for(Object item : (Collection<?>) combo.getInput()) {
				if(item.toString().equals(store.getString(storeConstant))) {
					combo.setSelection(new StructuredSelection(item));
					return;
				}
			}
			return;
		} 
		combo.setSelection(new StructuredSelection(combo.getElementAt(0)));
	}
	
	@Override
	public Map<String, String> getConfiguration() {
		Map<String, String> configuration = new HashMap<>();
		// Putting the comboviewer values into the configuration
		try {
			// These keys match the storeConstant values used in loadConfiguration, so saved
			// choices can be found again.
			configuration.put("DATABASE", databasesCombo.getStructuredSelection().getFirstElement().toString());
			configuration.put("PROJECT", projectsCombo.getStructuredSelection().getFirstElement().toString());
			configuration.put("ISSUETYPE", issueTypesCombo.getStructuredSelection().getFirstElement().toString());
		} catch (NullPointerException e) {
			Logger.error("Possible reason user was selecting", e);
		}
		return configuration;
	}
}
