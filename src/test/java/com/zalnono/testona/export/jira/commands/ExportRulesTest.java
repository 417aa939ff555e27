/*
 * Checks, without opening the wizard, how JiraExportHelper and JiraExporter turn test cases and
 * mappings into field values and links. Each test builds its input directly from ExportExample
 * test cases, Field objects and mapping entries, then compares the resulting map with a literal
 * expected map.
 */
package com.zalnono.testona.export.jira.commands;

import static com.zalnono.testona.example.ExportExample.testCase;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalnono.shared.connector.jira.impl.Field;
import com.zalnono.shared.connector.jira.impl.JiraDatabase;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.testona.example.ExportExample;
import com.zalnono.testona.export.database.tests.exporter.SimpleMappingEntry;
import com.zalnono.testona.export.jira.wizard.JiraMappingComposite;
import com.zalnono.testona.part.editor.TestonaEditor;
import com.zalnono.testona.utils.EditorHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The rules by which the selected test cases and mappings become issues and links. */
class ExportRulesTest {

    /**
     * These two fields serve both as mapping targets and as keys of the expected maps.
     */
    private static final Field SUMMARY = new Field("summary", "Summary");
    private static final Field DESCRIPTION = new Field("description", "Description");

    @Test
    void joinsValuesOfOneFieldAndLeavesOutMissingValues() {
        // Two entries feed SUMMARY, so test case 1 expects its name and specification joined by a
        // blank line ("a\n\nspec"). Test case 2 has a null specification, so that value is left
        // out of its summary. Its DESCRIPTION, fed only by the specification, is absent
        // altogether.
        Map<String, Map<Field, String>> information = JiraExportHelper.getMappingInformation(
                List.of(testCase(1, "a", "spec"), testCase(2, "b", null)),
                List.of(new SimpleMappingEntry(SUMMARY, "Name"), new SimpleMappingEntry(SUMMARY, "Specification"),
                        new SimpleMappingEntry(DESCRIPTION, "Specification")));
        assertEquals(Map.of("1", Map.of(SUMMARY, "a\n\nspec", DESCRIPTION, "spec"), "2", Map.of(SUMMARY, "b")),
                information);
    }

    @Test
    void putsAllTestCasesIntoOneTable() throws Exception {
        // The first project table of the database named "rules", fetched with its issue types; the
        // helper takes it as the target of the single issue.
        ITableAdapter table = (ITableAdapter) new JiraDatabase("rules").getCommunicator().getProjectsAsTables(true).get(0);
        // With no mapping entries, the expected summary is "suite", from the name
        // "suite.v1.testona". The expected description is a wiki table with one row per test case,
        // where the null specification shows as "null".
        Map<Field, String> information = JiraExportHelper.getMappingInformationTogether(
                List.of(testCase(1, "a", "spec"), testCase(2, "b", null)), List.of(), "suite.v1.testona", table);
        assertEquals(Map.of(SUMMARY, "suite", DESCRIPTION, "||Test Item Name||Testcases||\n|a|spec|\n|b|null|\n"),
                information);
    }

    @Test
    void linksMappedIssuesByOutwardName() {
        JiraMappingComposite mappingComp = new JiraMappingComposite(new Shell(Display.getDefault()));
        mappingComp.setInput(ExportExample.openSampleEditor(), new JiraDatabase("rules"));
        // REQ-1, mapped by the inward name "is blocked by", is expected back as the outward name
        // "blocks". "relates to" stays as it is. REQ-2 is linked by the test case but not mapped,
        // so it gives no entry.
        Map<String, Map<String, String>> links = JiraExportHelper.getTestCaseInformation(
                List.of(testCase(1, "a", null, "REQ-1", "REQ-2", "REQ-3")),
                Map.of("REQ-1", "is blocked by", "REQ-3", "relates to"), mappingComp);
        assertEquals(Map.of("1", Map.of("REQ-1", "blocks", "REQ-3", "relates to")), links);
    }

    @Test
    void replacesAllLinkedIssuesByEachRequirement() {
        TestonaEditor editor = ExportExample.openSampleEditor();
        // Made active so that the exporter works on the sample model, whose linked issues REQ-1 to
        // REQ-3 appear in the expected map.
        EditorHelper.setActiveTestonaEditor(editor);
        JiraExporter exporter = new JiraExporter();
        // A HashMap, since the map may be changed in place and a Map.of map is immutable.
        exporter.linkmappings = new HashMap<>(Map.of("all linked issues", "blocks", "REQ-1", "relates to", "OTHER-1", "clones"));
        // The "all linked issues" entry is expected to give one "blocks" entry per linked issue of
        // the model, overriding REQ-1's own "relates to". OTHER-1 is not linked in the model and
        // keeps "clones".
        exporter.updateLinkMappings();
        assertEquals(Map.of("REQ-1", "blocks", "REQ-2", "blocks", "REQ-3", "blocks", "OTHER-1", "clones"),
                exporter.linkmappings);
    }
}
