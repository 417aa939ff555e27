// Stand-in for the host's test tree content: a group's children are its test items.
package com.zalnono.testona.providers;

import com.zalnono.testona.TestGroup;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class TestCaseTreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return parentElement instanceof TestGroup ? ((TestGroup) parentElement).getTestItems().toArray() : new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return ((EObject) element).eContainer();
    }

    @Override
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }
}
