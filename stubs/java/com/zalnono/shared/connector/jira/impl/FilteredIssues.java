// Stand-in for the shared JIRA connector: the issues of one project, seen as a table whose
// attributes are the fields of the project's issue types.
package com.zalnono.shared.connector.jira.impl;

import com.zalnono.shared.database.AttributeAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.exception.ConnectionException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FilteredIssues implements ITableAdapter {

    public Project project;

    public FilteredIssues(Project project) {
        this.project = project;
    }

    @Override
    public Project getParent() {
        return project;
    }

    @Override
    public List<AttributeAdapter> getTableEntryAttributes() throws ConnectionException {
        project.getParent().getCommunicator().getFieldsFor(project);
        Set<AttributeAdapter> fields = new LinkedHashSet<>();
        for (IssueType type : project.issuetypes) {
            fields.addAll(type.fields);
        }
        return new ArrayList<>(fields);
    }

    @Override
    public String toString() {
        return project.key;
    }
}
