// Stand-in for the shared database library's connection manager: opens one database per
// configured name and hands the same one out again. Only the JIRA connector is installed.
package com.zalnono.shared.database.manager;

import com.zalnono.shared.connector.jira.impl.JiraDatabase;
import com.zalnono.shared.database.ui.preferences.PreferenceSource.DatabaseSettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum ConnectionManager {
    INSTANCE;

    private final Map<String, JiraDatabase> databases = new ConcurrentHashMap<>();

    public Object getDatabase(DatabaseSettings settings) throws ExtensionException {
        if (!"jira".equals(settings.type())) {
            throw new ExtensionException("No connector for database type " + settings.type());
        }
        return databases.computeIfAbsent(settings.name(), JiraDatabase::new);
    }
}
