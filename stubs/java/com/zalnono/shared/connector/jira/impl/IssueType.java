// Stand-in for the shared JIRA connector: an issue type; its fields are null until fetched.
package com.zalnono.shared.connector.jira.impl;

import java.util.HashSet;

public class IssueType {

    public String name;
    public HashSet<Field> fields;

    public IssueType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
