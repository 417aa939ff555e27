// Does the host's part for a try of the plug-in, as the host does from its export menu: opens a
// sample model in an editor stand-in, makes it the active editor and opens the Jira export wizard.
// Then it waits for the export to end.
package com.zalnono.testona.example;

import com.zalnono.testona.Tag;
import com.zalnono.testona.TestGroup;
import com.zalnono.testona.TestonaFactory;
import com.zalnono.testona.TestonaObject;
import com.zalnono.testona.export.database.tests.model.DbMappingTag;
import com.zalnono.testona.export.jira.wizard.JiraWizard;
import com.zalnono.testona.impl.TestCaseImpl;
import com.zalnono.testona.part.editor.TestonaEditor;
import com.zalnono.testona.utils.EditorHelper;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class ExportExample {

    private ExportExample() {
    }

    public static void main(String[] args) throws InterruptedException {
        Display display = new Display();
        EditorHelper.setActiveTestonaEditor(openSampleEditor());
        new WizardDialog(new Shell(display), new JiraWizard()).open();
        awaitExport();
        display.dispose();
    }

    /** Waits until the issues of a finished export are created. */
    public static void awaitExport() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("exporting testcases and creating issues")) {
                thread.join();
            }
        }
    }

    /**
     * @return an editor of the sample model: groups Login (test cases 1 and 2) and Reports (test
     *         case 3, and a group with test case 4), whose requirement tags name issues of the
     *         JIRA server stand-in
     */
    public static TestonaEditor openSampleEditor() {
        TestGroup root = TestonaFactory.eINSTANCE.createTestGroup();
        TestGroup login = TestonaFactory.eINSTANCE.createTestGroup();
        login.addTestItem(testCase(1, "Valid login", "Log in with a known user and password", "REQ-1"));
        login.addTestItem(testCase(2, "Wrong password", "Log in with a wrong password", "REQ-1", "REQ-2"));
        TestGroup reports = TestonaFactory.eINSTANCE.createTestGroup();
        reports.addTestItem(testCase(3, "Export report", "Export the monthly report", "REQ-3"));
        TestGroup archive = TestonaFactory.eINSTANCE.createTestGroup();
        archive.addTestItem(testCase(4, "Archive report", null));
        reports.addTestItem(archive);
        root.addTestItem(login);
        root.addTestItem(reports);
        TestonaObject model = new TestonaObject(root);
        model.getTags().add(new DbMappingTag());
        return new TestonaEditor("sample.testona", model);
    }

    public static TestCaseImpl testCase(int id, String name, String specification, String... requirements) {
        TestCaseImpl testCase = new TestCaseImpl(id, name);
        if (specification != null) {
            testCase.getTags().add(new Tag("TestCaseSpecification", specification));
        }
        for (String requirement : requirements) {
            testCase.getTags().add(new Tag("Requirement", requirement));
        }
        return testCase;
    }
}
