// Stand-in for the shared database library: one attribute (column, JIRA field) of a table.
package com.zalnono.shared.database;

public interface AttributeAdapter {

    String getId();

    String getTitle();
}
