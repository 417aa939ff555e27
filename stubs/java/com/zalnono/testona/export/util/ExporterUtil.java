// Stand-in for the host's export helpers.
package com.zalnono.testona.export.util;

import com.zalnono.testona.TestCase;
import com.zalnono.testona.TestGroup;
import com.zalnono.testona.TestItem;
import com.zalnono.testona.TestonaFactory;
import com.zalnono.testona.TestonaObject;
import com.zalnono.testona.impl.TestCaseImpl;

import java.util.ArrayList;
import java.util.List;

public final class ExporterUtil {

    private ExporterUtil() {
    }

    /** @return copies of the items and their subtrees; a copied test case shares the tags */
    public static List<TestItem> copyTestItems(TestonaObject testonaObject, List<TestItem> items) {
        List<TestItem> copies = new ArrayList<>();
        for (TestItem item : items) {
            if (item instanceof TestCase) {
                TestCase testCase = (TestCase) item;
                TestCaseImpl copy = new TestCaseImpl(testCase.getId(), testCase.getName());
                copy.getTags().addAll(testCase.getTags());
                copies.add(copy);
            }
            else {
                TestGroup group = TestonaFactory.eINSTANCE.createTestGroup();
                copyTestItems(testonaObject, ((TestGroup) item).getTestItems()).forEach(group::addTestItem);
                copies.add(group);
            }
        }
        return copies;
    }
}
