// Stand-in for the shared JIRA connector: a project of a JIRA database.
package com.zalnono.shared.connector.jira.impl;

import com.zalnono.shared.database.IDatabaseItemAdapter;

import java.util.List;

public class Project implements IDatabaseItemAdapter {

    public final String key;
    public List<IssueType> issuetypes;
    private final JiraDatabase database;

    public Project(JiraDatabase database, String key) {
        this.database = database;
        this.key = key;
    }

    public IssueType getIssuetype(String name) {
        return issuetypes.stream().filter(type -> type.name.equals(name)).findFirst().orElse(null);
    }

    @Override
    public JiraDatabase getParent() {
        return database;
    }
}
