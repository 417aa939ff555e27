package com.zalnono.testona.export.jira;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * The plug-in's singleton. It holds the preference store where the wizard remembers its last
 * choices.
 */
public class Activator {

    private static final Activator plugin = new Activator();

    private final IPreferenceStore preferenceStore = new PreferenceStore();

    public static Activator getDefault() {
        return plugin;
    }

    public IPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }
}
