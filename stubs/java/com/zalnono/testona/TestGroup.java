// Stand-in for the host's model: a group of test items.
package com.zalnono.testona;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class TestGroup extends MinimalEObjectImpl.Container implements TestItem {

    private final List<TestItem> testItems = new ArrayList<>();

    public List<TestItem> getTestItems() {
        return testItems;
    }

    public void addTestItem(TestItem testItem) {
        testItems.add(testItem);
    }
}
