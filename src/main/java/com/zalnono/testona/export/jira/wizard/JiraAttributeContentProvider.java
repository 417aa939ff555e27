package com.zalnono.testona.export.jira.wizard;

import com.zalnono.shared.connector.jira.impl.Field;
import com.zalnono.shared.connector.jira.impl.IssueType;
import com.zalnono.shared.database.AttributeAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.ui.provider.AttributesContentProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Supplies the fields of the issue type given to setIssueType, sorted by title, in place of table
 * attributes; the table argument is not read, and setIssueType must be called first.
 */
public class JiraAttributeContentProvider extends AttributesContentProvider {

    private IssueType issueType;

    /**
     * Get the fields of the issue type as a list, sorted alphabetically by title.
     *
     * @param table
     */
    @Override
    public List<?> getElementsAsList(ITableAdapter table) {
        // Fields go into a new list, so sorting leaves the issue type's own list in its order;
        // null fields give an empty list.
        List<Field> list = issueType.fields == null ? Collections.<Field> emptyList() : new LinkedList<>(issueType.fields);
        Collections.sort(list, new Comparator<AttributeAdapter>() {

            @Override
            public int compare(AttributeAdapter attribute1, AttributeAdapter attribute2) {
                // compareTo is case sensitive, so a title Zeta sorts before alpha.
                return attribute1.getTitle().compareTo(attribute2.getTitle());
            }

        });

        return list;
    }

    public void setIssueType(IssueType issueType) {
        this.issueType = issueType;
    }
}
