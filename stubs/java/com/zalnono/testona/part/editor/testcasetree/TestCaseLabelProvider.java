// Stand-in for the host's test tree labels: a test case shows its name.
package com.zalnono.testona.part.editor.testcasetree;

import com.zalnono.testona.TestCase;

import org.eclipse.jface.viewers.LabelProvider;

public class TestCaseLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        return element instanceof TestCase ? ((TestCase) element).getName() : super.getText(element);
    }
}
