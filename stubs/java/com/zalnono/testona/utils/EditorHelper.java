// Stand-in for the host's editor helper: the active editor is the one the host made active.
package com.zalnono.testona.utils;

import com.zalnono.testona.part.editor.ITestonaEditor;

public final class EditorHelper {

    private static ITestonaEditor activeEditor;

    private EditorHelper() {
    }

    public static ITestonaEditor getActiveTestonaEditor() {
        return activeEditor;
    }

    public static void setActiveTestonaEditor(ITestonaEditor editor) {
        activeEditor = editor;
    }
}
