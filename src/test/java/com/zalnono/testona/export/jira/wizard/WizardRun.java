package com.zalnono.testona.export.jira.wizard;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnono.shared.connector.jira.connection.JiraServer;
import com.zalnono.testona.example.ExportExample;
import com.zalnono.testona.part.editor.TestonaEditor;
import com.zalnono.testona.utils.EditorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/** Opens the JiraWizard over a model as the host does, and drives it as a user does. */
class WizardRun extends WizardDialog {

    static final Display DISPLAY = Display.getDefault();

    final TestonaEditor editor;
    final JiraWizard wizard;

    WizardRun(TestonaEditor editor) {
        this(editor, openWizard(editor));
    }

    WizardRun() {
        this(ExportExample.openSampleEditor());
    }

    private WizardRun(TestonaEditor editor, JiraWizard wizard) {
        super(new Shell(DISPLAY), wizard);
        this.editor = editor;
        this.wizard = wizard;
        setBlockOnOpen(false);
        open();
    }

    private static JiraWizard openWizard(TestonaEditor editor) {
        EditorHelper.setActiveTestonaEditor(editor);
        return new JiraWizard();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!DISPLAY.readAndDispatch()) {
                DISPLAY.timerExec(10, () -> {
                });
                DISPLAY.sleep();
            }
        }
    }

    /** Closes once the Jira settings page has settled, as its fetches end on widgets of the dialog. */
    @Override
    public boolean close() {
        JiraExportPage1 settings = page(JiraExportPage1.class);
        waitFor(() -> settings.isPageComplete() || String.valueOf(settings.getMessage()).startsWith("Please provide"));
        while (DISPLAY.readAndDispatch()) {
            // runs what the pages left to do on the dialog's widgets
        }
        return super.close();
    }

    <T> T page(Class<T> type) {
        return Arrays.stream(wizard.getPages()).filter(type::isInstance).map(type::cast).findFirst().get();
    }

    void press(int buttonId) {
        assertTrue(getButton(buttonId).isEnabled(), "button " + buttonId + " is disabled");
        buttonPressed(buttonId);
    }

    /** Next from the selection page, then waits until the Jira settings are chosen. */
    JiraExportPage1 toSettings() {
        press(IDialogConstants.NEXT_ID);
        JiraExportPage1 settings = page(JiraExportPage1.class);
        waitFor(settings::isPageComplete);
        return settings;
    }

    JiraExportPage2 toLinks() {
        toSettings();
        press(IDialogConstants.NEXT_ID);
        JiraExportPage2 links = page(JiraExportPage2.class);
        waitFor(() -> links.mappingsComp.getMappingsCount() > 1);
        return links;
    }

    JiraExportPage3 toFields() {
        if (getCurrentPage() != page(JiraExportPage2.class)) {
            toLinks();
        }
        press(IDialogConstants.NEXT_ID);
        return page(JiraExportPage3.class);
    }

    /** Finish, then waits until the issues are created; returns the issues created. */
    List<JiraServer.Issue> finish() throws InterruptedException {
        int before = JiraServer.get().getIssues().size();
        press(IDialogConstants.FINISH_ID);
        ExportExample.awaitExport();
        List<JiraServer.Issue> issues = JiraServer.get().getIssues();
        return issues.subList(before, issues.size());
    }

    /** @return the combos of the composite, in order */
    static List<Combo> combos(Composite composite) {
        List<Combo> combos = new ArrayList<>();
        for (Control child : composite.getChildren()) {
            if (child instanceof Combo) {
                combos.add((Combo) child);
            }
        }
        return combos;
    }

    /** Chooses the item of the text in the combo, as a user does. */
    static void select(Combo combo, String text) {
        combo.select(Arrays.asList(combo.getItems()).indexOf(text));
        combo.notifyListeners(SWT.Selection, new Event());
    }

    /** Fills the row of a mapping composite, as a user does. */
    static void selectRow(Composite mapping, int row, String attribute, String testonaAttribute) {
        select(combos(mapping).get(row * 2), attribute);
        select(combos(mapping).get(row * 2 + 1), testonaAttribute);
    }
}
