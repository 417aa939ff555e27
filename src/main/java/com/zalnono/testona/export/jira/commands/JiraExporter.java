/*
 * Exports the chosen test cases to JIRA. The constructor reads the communicator, project, issue
 * type, table, field mappings, link mappings and test case list from the wizard pages. export then
 * turns these into issue-link and field maps through JiraExportHelper and hands both maps to the
 * communicator on a background thread. A link mapping keyed "all linked issues" is expanded by
 * updateLinkMappings into one entry per requirement id. run goes through export, using the editor
 * given to setEditor.
 */
package com.zalnono.testona.export.jira.commands;

import com.zalnono.shared.connector.jira.connection.JiraCommunicator;
import com.zalnono.shared.connector.jira.impl.IssueType;
import com.zalnono.shared.connector.jira.impl.Project;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.logging.Logger;
import com.zalnono.testona.TestCase;
import com.zalnono.testona.export.commands.IConfigurationProperty;
import com.zalnono.testona.export.commands.IExporterWithProgress;
import com.zalnono.testona.export.database.tests.exporter.SimpleMappingEntry;
import com.zalnono.testona.export.database.tests.ui.wizard.DbExportMappingPage;
import com.zalnono.testona.export.jira.wizard.JiraExportPage1;
import com.zalnono.testona.export.jira.wizard.JiraExportPage2;
import com.zalnono.testona.export.jira.wizard.JiraMappingComposite;
import com.zalnono.testona.part.editor.ITestonaEditor;
import com.zalnono.testona.requirements.utils.TagUtils;
import com.zalnono.testona.util.ModelHelper;
import com.zalnono.testona.utils.EditorHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class JiraExporter implements IExporterWithProgress {

    public final static String DATABASE = "DATABASE";
    public final static String PROJECT = "PROJECT";
    public final static String ISSUETYPE = "ISSUETYPE";
    public final static String LINKTO = "LINKTO";
    public final static String LINKTYPE = "LINKTYPE";
    public final static String STATUS = "STATUS";
    public final static String STATUSOFLINKED = "STATUSOFLINKED";

    /**
     * Read only by run, which passes it to export; in one-issue mode export takes its title, cut
     * at the first dot, as the summary, so setEditor has to be called before run in that mode.
     */
    private ITestonaEditor editor;

    /**
     * True builds a single issue whose description is a table with a row per test case; false
     * builds one issue per test case, keyed by test case id.
     */
    private boolean exportToOneIssueSelected;
    /**
     * Only read in one-issue mode, to find the attributes titled Summary and Description.
     */
    private ITableAdapter table;

    protected List<SimpleMappingEntry> mappings;
    /**
     * Requirement id to chosen link type name; JiraExportHelper gives a test case links only to
     * requirement ids that are keys here.
     */
    protected HashMap<String, String> linkmappings;
    protected IssueType issuetype;
    protected JiraCommunicator communicator;
    protected Project project;
    protected JiraMappingComposite mappingComp;
    protected List<TestCase> testCasesToExport;

    /**
     * Takes every export input from the wizard pages at construction; the page objects themselves
     * are not kept.
     */
    public JiraExporter(JiraExportPage1 page, JiraExportPage2 page2, DbExportMappingPage mappage,
            List<TestCase> exportTestCaseList) {
        communicator = page.getJiraDB().getCommunicator();
        project = page.getJiraProject();
        issuetype = page.getIssueType();
        table = page.getSelectedTable();
        mappings = mappage.getMappings();
        linkmappings = page2.getMappings();
        mappingComp = page2.getMappingsComp();
        testCasesToExport = exportTestCaseList;
        exportToOneIssueSelected = mappage.getExportToOneIssueSelected();
    }

    /**
     * Leaves every field null, or false for the one-issue flag, so the protected fields must be
     * assigned before export runs.
     */
    public JiraExporter() {
    }

    @Override
    public boolean export(ITestonaEditor editor, Map<String, String> configuration) throws Exception {
        // Link information is built in both modes: test case id to a map of requirement id and
        // link type.
        Map<String, Map<String, String>> issuelinkInfos =
                JiraExportHelper.getTestCaseInformation(testCasesToExport, linkmappings, mappingComp);
        Map<?, ?> issuecreateInfos;
        
        // The shape of issuecreateInfos depends on the mode: one field-to-value map for a single
        // issue, or test case id to field map for one issue each; the communicator call chosen
        // below must match that shape.
        if (exportToOneIssueSelected) {
            issuecreateInfos =
                    JiraExportHelper.getMappingInformationTogether(testCasesToExport, mappings, editor.getTitle(),table);
        }
        else {
            issuecreateInfos         = JiraExportHelper
                    .getMappingInformation(testCasesToExport, mappings);
        }

        // the issues are created in the background
        new Thread(() -> {

            // The JIRA calls run on a separate named thread, so a ConnectionException there is
            // only logged and never reaches the caller of export.
            try {
                if (exportToOneIssueSelected) {

                    communicator.createIssueTogether(issuelinkInfos, project, issuetype, issuecreateInfos);
                }
                else {
                    // now we have all relevant information of the test cases, so we can bundle them together and handle them in JIRA
                    communicator.createIssues(issuelinkInfos, project, issuetype, issuecreateInfos);
                }
            } catch (ConnectionException e) {
                Logger.error("Exception while exporting testcases", e);
            }
        }, "exporting testcases and creating issues").start();

        // Returned as soon as the thread is started, before any issue exists, so true does not
        // mean the issues were created.
        return true;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // The progress monitor is not used and a null configuration is passed, which export does
        // not read.
        try {
            this.export(editor, null);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getLocalizedMessage(), e);
            // Any exception from building the maps is logged and rethrown as InterruptedException
            // carrying only the cause's text.
            throw new InterruptedException(e.toString());
        }
    }

    public void setEditor(ITestonaEditor editor) {
        this.editor = editor;
    }

    /**
     * Validation accepts anything and the other configuration methods keep nothing, since all
     * inputs come from the wizard pages.
     */
    @Override
    public void validateConfiguration(Map<String, String> configuration) throws IllegalArgumentException {
    }

    @Override
    public Map<String, String> getDefaultConfiguration(ITestonaEditor editor) {
        return Collections.emptyMap();
    }

    @Override
    public void setRawProperty(Map<String, String> configuration, String key, String data) {
    }

    @Override
    public List<IConfigurationProperty> getConfigurationProperties() {
        return Collections.emptyList();
    }

    @Override
    public void setConfiguration(Map<String, String> configuration) {

    }

    /**
     * Expands the placeholder key in place; with {"all linked issues" -> "relates to"} and test
     * cases tagged REQ-1 and REQ-2 the map becomes {REQ-1 -> "relates to", REQ-2 -> "relates to"}.
     * Without this, those requirement ids are not keys and get no links.
     */
    public void updateLinkMappings() {
        // replace all linked issues for issue Type with the real keys
        if (linkmappings.containsKey("all linked issues")) {
            // Keys are copied first because the loop removes from and adds to linkmappings while
            // walking them.
            ArrayList<String> keySet = new ArrayList<>(linkmappings.keySet());

            for (String key : keySet) {
                if (key.equals("all linked issues")) {
                    String linkType = linkmappings.get(key);
                    // The placeholder is removed before expanding, so only requirement ids stay as
                    // keys.
                    linkmappings.remove(key);
                    addAllLinkedIssuesForKey(linkType);
                }
            }

        }

    }

    private void addAllLinkedIssuesForKey(String linkType) {
        // Reads every test case of the active editor's model, not only testCasesToExport, so ids
        // from unticked test cases are added too; an existing entry for the same id is overwritten
        // with linkType.
        for (TestCase testCase : ModelHelper.getAllTestCases(EditorHelper.getActiveTestonaEditor().getTestonaObject())) {
            for (String reqName : TagUtils.getRequirementIdsForTest(testCase)) {
                linkmappings.put(reqName, linkType);
            }

        }

    }

}
