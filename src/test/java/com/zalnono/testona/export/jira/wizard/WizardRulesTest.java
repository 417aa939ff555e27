/*
 * Checks single rules the wizard pages rest on, using widgets made in bare shells rather than in a
 * running wizard. The rules are how a mapping composite turns its rows into maps and pairs, and
 * how JiraExportPage1 picks a combo's selection. They also cover which JIRA fields
 * JiraAttributesFilter offers and in what order JiraAttributeContentProvider lists them.
 */
package com.zalnono.testona.export.jira.wizard;

import static com.zalnono.testona.export.jira.wizard.WizardRun.combos;
import static com.zalnono.testona.export.jira.wizard.WizardRun.select;
import static com.zalnono.testona.export.jira.wizard.WizardRun.selectRow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnono.shared.connector.jira.impl.Field;
import com.zalnono.shared.connector.jira.impl.IssueType;
import com.zalnono.shared.connector.jira.impl.JiraDatabase;
import com.zalnono.testona.example.ExportExample;
import com.zalnono.testona.export.jira.Activator;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The rules the wizard pages rest on. */
class WizardRulesTest {

    @Test
    void joinsLinkTypesOfOneIssueAndSkipsIncompleteRows() {
        JiraMappingComposite composite = new JiraMappingComposite(new Shell(WizardRun.DISPLAY));
        composite.setInput(ExportExample.openSampleEditor(), new JiraDatabase("rules"));
        selectRow(composite, 0, "blocks", "REQ-1");
        selectRow(composite, 1, "relates to", "REQ-1");
        // Combo 4 is the first combo of row 2; it gets a link type but no issue, so that
        // incomplete row is left out.
        select(combos(composite).get(4), "clones");
        // Two link types of one issue are joined by ";;", the separator JiraServer.link splits on.
        // The pairs list keeps one pair per row instead.
        assertEquals(Map.of("REQ-1", "blocks;;relates to"), composite.getHashMappings());
        assertEquals(List.of("blocks REQ-1", "relates to REQ-1"), composite.getMappingsAsPairs().stream()
                .map(pair -> pair.getFirst() + " " + pair.getSecond()).collect(Collectors.toList()));
    }

    @Test
    void choosesStoredThenPreferredThenFirstElement() {
        ComboViewer combo = new ComboViewer(new Shell(WizardRun.DISPLAY));
        combo.setContentProvider(new JiraDBsContentProvider());
        combo.setInput(List.of("A", "B", "C"));
        JiraExportPage1 page = new JiraExportPage1("rules", null);
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        store.setValue("RULES", "C");
        // An element given that is in the combo's input wins over the stored "C".
        page.setCombo("B", combo, "RULES");
        assertEquals("B", combo.getCombo().getText());
        // An element not in the input falls back to the value stored under the key.
        page.setCombo(new Object(), combo, "RULES");
        assertEquals("C", combo.getCombo().getText());

        combo.setSelection(StructuredSelection.EMPTY);
        store.setValue("RULES", "Z");
        // A stored value not in the input leaves the selection empty rather than choosing the
        // first element.
        page.setCombo(null, combo, "RULES");
        assertTrue(combo.getSelection().isEmpty());
        store.setToDefault("RULES");
        // With the key reset to its default, the first element of the input is chosen.
        page.setCombo(null, combo, "RULES");
        assertEquals("A", combo.getCombo().getText());
    }

    @Test
    void offersSelectableFieldsSortedByTitle() {
        Field optionalSprint = field("customfield_1", "sprint", false, "com.pyxis.greenhopper.jira:gh-sprint");
        Field requiredEpic = field("customfield_2", "Epic", true, "com.pyxis.greenhopper.jira:gh-epic-link");
        Field reporter = field("reporter", "Reporter", true, null);
        Field summary = field("summary", "Summary", true, null);
        JiraAttributesFilter filter = new JiraAttributesFilter();
        // Expected: the optional sprint field, Reporter and a field without title are hidden,
        // while the required epic link and Summary are shown.
        assertEquals(List.of(false, true, false, true, false), Stream.of(optionalSprint, requiredEpic, reporter, summary,
                new Field("untitled", null)).map(filter::select).collect(Collectors.toList()));

        IssueType type = new IssueType("Test");
        type.fields = new HashSet<>(List.of(optionalSprint, requiredEpic, summary));
        JiraAttributeContentProvider provider = new JiraAttributeContentProvider();
        provider.setIssueType(type);
        // The provider lists the sprint field even though the filter hides it. In the expected
        // order, the lower-case "sprint" comes after "Summary".
        assertEquals(List.of(requiredEpic, summary, optionalSprint), provider.getElementsAsList(null));
    }

    /**
     * Builds a field with the given required flag and custom schema type; a new Field is expected
     * to have a schema object to set.
     */
    private static Field field(String id, String title, boolean required, String custom) {
        Field field = new Field(id, title);
        field.required = required;
        field.schema.custom = custom;
        return field;
    }
}
