// Stand-in for the host's model helpers.
package com.zalnono.testona.util;

import com.zalnono.testona.TestCase;
import com.zalnono.testona.TestGroup;
import com.zalnono.testona.TestItem;
import com.zalnono.testona.TestonaObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public final class ModelHelper {

    private ModelHelper() {
    }

    /** @return the test cases of the model, depth-first in tree order */
    public static List<TestCase> getAllTestCases(TestonaObject testonaObject) {
        List<TestCase> testCases = new ArrayList<>();
        addTestCases((TestGroup) testonaObject.getTestElement(), testCases);
        return testCases;
    }

    private static void addTestCases(TestGroup group, List<TestCase> testCases) {
        for (TestItem item : group.getTestItems()) {
            if (item instanceof TestCase) {
                testCases.add((TestCase) item);
            }
            else {
                addTestCases((TestGroup) item, testCases);
            }
        }
    }

    public static void executeEMFCommand(TransactionalEditingDomain domain, RecordingCommand command) {
        // The stub domain's plain stack runs the command without the write transaction EMF
        // Transaction would open.
        domain.getCommandStack().execute(command);
    }
}
