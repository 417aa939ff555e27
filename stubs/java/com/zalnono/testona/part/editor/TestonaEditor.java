// Stand-in for the host's model editor: holds a model under a title and knows whether it is dirty.
package com.zalnono.testona.part.editor;

import com.zalnono.testona.TestonaObject;

import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class TestonaEditor implements ITestonaEditor {

    private final String title;
    private final TestonaObject testonaObject;
    /**
     * EMF Transaction's domain is an interface from a factory; here a stub class is constructed.
     */
    private final TransactionalEditingDomain editingDomain = new TransactionalEditingDomain();
    private boolean dirty;

    public TestonaEditor(String title, TestonaObject testonaObject) {
        this.title = title;
        this.testonaObject = testonaObject;
    }

    @Override
    public TestonaObject getTestonaObject() {
        return testonaObject;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public TransactionalEditingDomain getEditingDomain() {
        return editingDomain;
    }

    @Override
    public void setEditorDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }
}
