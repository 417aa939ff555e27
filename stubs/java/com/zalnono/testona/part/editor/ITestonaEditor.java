// Stand-in for the host's model editor.
package com.zalnono.testona.part.editor;

import com.zalnono.testona.TestonaObject;

import org.eclipse.emf.transaction.TransactionalEditingDomain;

public interface ITestonaEditor {

    TestonaObject getTestonaObject();

    String getTitle();

    TransactionalEditingDomain getEditingDomain();

    void setEditorDirty();
}
