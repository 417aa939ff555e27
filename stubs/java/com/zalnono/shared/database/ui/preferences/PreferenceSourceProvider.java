// Stand-in for the shared database library: gives the host's database preferences.
package com.zalnono.shared.database.ui.preferences;

public enum PreferenceSourceProvider {
    INSTANCE;

    private final PreferenceSource preferenceSource = new PreferenceSource();

    public PreferenceSource getPreferenceSource() {
        return preferenceSource;
    }
}
