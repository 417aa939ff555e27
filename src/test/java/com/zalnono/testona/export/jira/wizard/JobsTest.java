/*
 * Drives the whole JIRA export wizard through WizardRun over the sample model and the in-memory
 * JiraServer. The tests cover page order, choosing test items, settings remembered in the
 * preference store, link and field mappings, and the issues that Finish creates. The preference
 * store and the server are singletons shared by every test. So a test that changes the stored
 * project or issue type sets "TEST" and "Test" back before it ends, since later tests expect issue
 * keys starting with "TEST-". Widgets are found by their position among a composite's children and
 * driven by sending the SWT events a user's action would send.
 */
package com.zalnono.testona.export.jira.wizard;

import static com.zalnono.testona.export.jira.wizard.WizardRun.combos;
import static com.zalnono.testona.export.jira.wizard.WizardRun.select;
import static com.zalnono.testona.export.jira.wizard.WizardRun.selectRow;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnono.shared.connector.jira.connection.JiraServer;
import com.zalnono.shared.connector.jira.connection.JiraServer.Issue;
import com.zalnono.testona.TestCase;
import com.zalnono.testona.export.database.tests.model.DbMappingTag;
import com.zalnono.testona.export.jira.Activator;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

/** One test a job of the wizard, from opening it to the issues it creates. */
class JobsTest {

    @Test
    void opensFourPages() {
        WizardRun run = new WizardRun();
        assertEquals(List.of(ExportTestItemSelectionPage.class, JiraExportPage1.class, JiraExportPage2.class,
                JiraExportPage3.class), List.of(run.wizard.getPages()).stream().map(Object::getClass).collect(Collectors.toList()));
        assertTrue(run.getCurrentPage() instanceof ExportTestItemSelectionPage);
        run.close();
    }

    @Test
    void selectsTestItems() throws Exception {
        WizardRun run = new WizardRun();
        ExportTestItemSelectionPage page = run.page(ExportTestItemSelectionPage.class);
        Composite control = (Composite) page.getControl();
        // The tree is the first child of the first child of the page's control.
        Tree tree = (Tree) ((Composite) control.getChildren()[0]).getChildren()[0];
        assertEquals(List.of("Valid login", "Wrong password", "Export report", "Archive report"),
                List.of(tree.getItems()).stream().map(item -> item.getText()).collect(Collectors.toList()));
        // All four test cases of the sample model start checked, so the page starts complete.
        assertTrue(List.of(tree.getItems()).stream().allMatch(item -> item.getChecked()) && page.isPageComplete());

        // Setting a widget's state from code fires no listener. So the button gets a Selection
        // event, and the later setChecked is followed by a Selection event whose detail is CHECK
        // and whose item is the item, as SWT sends for a user's click on a check box.
        button(control, "Deselect all").notifyListeners(SWT.Selection, new Event());
        assertFalse(page.isPageComplete());
        tree.getItem(3).setChecked(true);
        Event check = new Event();
        check.detail = SWT.CHECK;
        check.item = tree.getItem(3);
        tree.notifyListeners(SWT.Selection, check);
        assertTrue(page.isPageComplete());

        // The test cases to export are read only after leaving the page with Next.
        run.press(IDialogConstants.NEXT_ID);
        assertEquals(List.of("Archive report"), names(page.getTestCasesToExport()));
        run.close();
    }

    @Test
    void remembersJiraSettings() throws Exception {
        // Values written here outlive each WizardRun, because the store belongs to the Activator
        // singleton.
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        WizardRun run = new WizardRun();
        // toSettings returns once the page is complete, with a database, project and issue type
        // chosen.
        JiraExportPage1 page = run.toSettings();
        select(page.projectsCombo.getCombo(), "REQ");
        select(page.issueTypesCombo.getCombo(), "Task");
        // Each choice is expected to be stored at once under DATABASE, PROJECT and ISSUETYPE.
        assertEquals(List.of("Local JIRA", "REQ", "Task"),
                List.of(store.getString("DATABASE"), store.getString("PROJECT"), store.getString("ISSUETYPE")));
        run.close();

        run = new WizardRun();
        // A fresh wizard is expected to preselect the stored project and issue type.
        page = run.toSettings();
        assertEquals("REQ", page.getJiraProject().key);
        assertEquals("Task", page.getIssueType().name);
        run.close();
        // Sets back the stored values the other tests expect.
        store.setValue("PROJECT", "TEST");
        store.setValue("ISSUETYPE", "Test");

        // An empty file lists no databases. The property is set only around building the wizard,
        // and page 1 is then expected to ask for database settings.
        File none = File.createTempFile("databases", ".txt");
        System.setProperty("jira.databases", none.getPath());
        run = new WizardRun();
        System.clearProperty("jira.databases");
        assertTrue(run.page(JiraExportPage1.class).getMessage().startsWith("Please provide Jira Database settings"));
        run.close();

        File two = File.createTempFile("databases", ".txt");
        // Two database records, one with the default name "Local JIRA" and one other.
        Files.writeString(two.toPath(), "jira|Local JIRA\njira|Other JIRA\n");
        System.setProperty("jira.databases", two.getPath());
        run = new WizardRun();
        JiraExportPage1 settings = run.toSettings();
        JiraMappingComposite links = run.page(JiraExportPage2.class).mappingsComp;
        // Waits until the links page holds more than one mapping row, so its work for Local JIRA
        // has ended before the server goes unreachable.
        WizardRun.waitFor(() -> links.getMappingsCount() > 1);
        JiraServer.get().setReachable(false);
        // The database combo is the first combo beside the project combo. Choosing another
        // database while the server refuses requests makes the project fetch fail. The page then
        // shows "Select Project", and the project combo stays empty.
        select(combos(settings.projectsCombo.getCombo().getParent()).get(0), "Other JIRA");
        WizardRun.waitFor(() -> "Select Project".equals(settings.getMessage()));
        // The server is made reachable again and the property cleared, so that choosing Local JIRA
        // fetches its projects anew. The test ends with TEST and Test chosen, and so stored.
        JiraServer.get().setReachable(true);
        System.clearProperty("jira.databases");
        assertEquals(0, settings.projectsCombo.getCombo().getItemCount());
        select(combos(settings.projectsCombo.getCombo().getParent()).get(0), "Local JIRA");
        WizardRun.waitFor(() -> settings.projectsCombo.getCombo().getItemCount() > 0);
        select(settings.projectsCombo.getCombo(), "TEST");
        select(settings.issueTypesCombo.getCombo(), "Test");
        run.close();
    }

    @Test
    void mapsLinkTypesToLinkedIssues() throws Exception {
        WizardRun run = new WizardRun();
        JiraMappingComposite links = run.toLinks().mappingsComp;
        // Row 0's first combo lists the link type names. Its second combo lists the model's linked
        // issues plus "all linked issues", which starts mapped to "relates to".
        assertArrayEquals(new String[] { "relates to", "is blocked by", "blocks", "is cloned by", "clones" },
                combos(links).get(0).getItems());
        assertArrayEquals(new String[] { "REQ-1", "REQ-2", "REQ-3", "all linked issues" }, combos(links).get(1).getItems());
        assertEquals(Map.of("all linked issues", "relates to"), links.getHashMappings());

        selectRow(links, 1, "blocks", "REQ-2");
        // Filling row 1 is expected to add a new empty row, giving 3.
        assertEquals(3, links.getMappingsCount());
        // Removing row 0 drops the default "all linked issues" entry, leaving only the REQ-2 pair.
        removeRow(links, 0);
        assertEquals(Map.of("REQ-2", "blocks"), links.getHashMappings());
        run.close();
    }

    @Test
    void mapsRequiredFields() throws Exception {
        WizardRun run = new WizardRun();
        JiraExportPage3 page = run.toFields();
        // Summary is a required field of issue type Test with no default, so Finish stays disabled
        // until Summary is mapped.
        assertEquals("Please provide Mapping for required fields: [Summary]", page.getMessage());
        assertFalse(run.wizard.canFinish());
        assertArrayEquals(new String[] { "Description", "Priority", "Summary" }, combos(page.mappingsComp).get(0).getItems());

        selectRow(page.mappingsComp, 0, "Summary", "Name");
        // The filled row plus a new empty row.
        assertEquals(2, page.mappingsComp.getMappingsCount());
        assertNull(page.getMessage());
        assertTrue(run.wizard.canFinish());

        // Two Backs reach page 1. Coming forward with issue type Task is expected to recompute the
        // required fields, now Assignee.
        run.press(IDialogConstants.BACK_ID);
        run.press(IDialogConstants.BACK_ID);
        select(run.page(JiraExportPage1.class).issueTypesCombo.getCombo(), "Task");
        run.press(IDialogConstants.NEXT_ID);
        run.press(IDialogConstants.NEXT_ID);
        assertEquals("Please provide Mapping for required fields: [Assignee]", page.getMessage());
        assertFalse(run.wizard.canFinish());
        // Choosing Task stored it, so the stored issue type is set back.
        Activator.getDefault().getPreferenceStore().setValue("ISSUETYPE", "Test");
        run.close();
    }

    @Test
    void exportsOneIssuePerTestCase() throws Exception {
        WizardRun run = new WizardRun();
        JiraMappingComposite links = run.toLinks().mappingsComp;
        selectRow(links, 1, "relates to", "REQ-1");
        selectRow(links, 2, "is blocked by", "REQ-1");
        // Only the two REQ-1 rows remain. Only test cases linked to REQ-1 in the model are
        // expected to get links; Export report gets none.
        removeRow(links, 0);
        JiraExportPage3 fields = run.toFields();
        selectRow(fields.mappingsComp, 0, "Summary", "Name");
        selectRow(fields.mappingsComp, 1, "Description", "Specification");

        // Issues are keyed by summary, which mapping Name makes distinct per test case.
        Map<String, Issue> issues = run.finish().stream().collect(Collectors.toMap(issue -> issue.fields().get("summary"), issue -> issue));
        assertEquals(Set.of("Valid login", "Wrong password", "Export report", "Archive report"), issues.keySet());
        Issue wrongPassword = issues.get("Wrong password");
        assertTrue(wrongPassword.key().startsWith("TEST-"));
        assertEquals("Log in with a wrong password", wrongPassword.fields().get("description"));
        // Priority is not mapped, so "Medium" must come from the field's default, which
        // JiraServer.createIssue fills into empty fields.
        assertEquals("Medium", wrongPassword.fields().get("priority"));
        assertEquals(List.of("relates to REQ-1", "is blocked by REQ-1"), wrongPassword.links());
        assertEquals(List.of(), issues.get("Export report").links());
    }

    @Test
    void exportsAllTestCasesIntoOneIssue() throws Exception {
        WizardRun run = new WizardRun();
        JiraExportPage3 fields = run.toFields();
        selectRow(fields.mappingsComp, 0, "Summary", "Name");
        // Found by text among the page's direct children. setSelection fires no listener, so a
        // Selection event follows it.
        Button toOneIssue = button((Composite) fields.getControl(), "Export all test cases to one issue");
        toOneIssue.setSelection(true);
        toOneIssue.notifyListeners(SWT.Selection, new Event());

        List<Issue> issues = run.finish();
        // One issue holds all four test cases. Its links merge those of every test case, each with
        // the default "relates to". The merged links pass through a HashMap, so their order is not
        // fixed and they are compared as a set.
        assertEquals(1, issues.size());
        assertEquals("sample", issues.get(0).fields().get("summary"));
        assertEquals("||Test Item Name||Testcases||\n|Valid login|Log in with a known user and password|\n"
                + "|Wrong password|Log in with a wrong password|\n|Export report|Export the monthly report|\n"
                + "|Archive report|null|\n", issues.get(0).fields().get("description"));
        assertEquals(Set.of("relates to REQ-1", "relates to REQ-2", "relates to REQ-3"), Set.copyOf(issues.get(0).links()));
    }

    @Test
    void remembersMappingsInTheModel() throws Exception {
        WizardRun run = new WizardRun();
        JiraMappingComposite links = run.toLinks().mappingsComp;
        selectRow(links, 1, "blocks", "REQ-2");
        removeRow(links, 0);
        JiraExportPage3 fields = run.toFields();
        selectRow(fields.mappingsComp, 0, "Summary", "Name");
        run.finish();

        // Finishing stores the mappings in the model, which marks the editor dirty.
        assertTrue(run.editor.isDirty());
        DbMappingTag tag = (DbMappingTag) run.editor.getTestonaObject().getTagByType("DbMappingTag");
        // The tag keeps field mappings under the database name, and link mappings under that name
        // followed by "links".
        assertEquals("Summary=Name", pairs(tag, "Local JIRA"));
        assertEquals("blocks=REQ-2", pairs(tag, "Local JIRAlinks"));

        // A new wizard over the same editor is expected to restore both mappings, so the fields
        // page starts complete.
        run = new WizardRun(run.editor);
        links = run.toLinks().mappingsComp;
        assertEquals(Map.of("REQ-2", "blocks"), links.getHashMappings());
        fields = run.toFields();
        assertEquals(List.of("Summary", "Name"), List.of(combos(fields.mappingsComp).get(0).getText(),
                combos(fields.mappingsComp).get(1).getText()));
        assertTrue(fields.isPageComplete());
        run.close();
    }

    /**
     * Joins the pairs of a mapping state as "first=second", separated by commas, so that a whole
     * state compares as one string.
     */
    private static String pairs(DbMappingTag tag, String name) {
        return tag.getMappingState(name).asPairsList().stream().map(pair -> pair.getFirst() + "=" + pair.getSecond())
                .collect(Collectors.joining(","));
    }

    /**
     * Rows hold two combos each. The control right after a row's second combo among the
     * composite's children is sent a MouseDown, which is expected to remove that row.
     */
    private static void removeRow(Composite mapping, int row) {
        Control deleteLabel = combos(mapping).get(row * 2 + 1);
        Control[] children = mapping.getChildren();
        children[List.of(children).indexOf(deleteLabel) + 1].notifyListeners(SWT.MouseDown, new Event());
    }

    /**
     * Returns the first direct child Button with exactly this text, or null; nested composites are
     * not searched.
     */
    private static Button button(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button && ((Button) child).getText().equals(text)) {
                return (Button) child;
            }
        }
        return null;
    }

    private static List<String> names(List<TestCase> testCases) {
        return testCases.stream().map(TestCase::getName).collect(Collectors.toList());
    }
}
