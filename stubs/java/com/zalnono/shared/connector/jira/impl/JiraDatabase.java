// Stand-in for the shared JIRA connector: a configured JIRA database and its communicator.
package com.zalnono.shared.connector.jira.impl;

import com.zalnono.shared.connector.jira.connection.JiraCommunicator;

public class JiraDatabase {

    private final String name;
    private final JiraCommunicator communicator = new JiraCommunicator(this);

    public JiraDatabase(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public JiraCommunicator getCommunicator() {
        return communicator;
    }

    @Override
    public String toString() {
        return name;
    }
}
