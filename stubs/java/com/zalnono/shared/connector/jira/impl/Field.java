// Stand-in for the shared JIRA connector: a field of an issue type. Fields are equal by id.
package com.zalnono.shared.connector.jira.impl;

import com.zalnono.shared.database.AttributeAdapter;

public class Field implements AttributeAdapter {

    /** The field's schema; custom is the type of a custom field, else null. */
    public static class Schema {
        public String custom;
    }

    public final Schema schema = new Schema();
    public boolean required;
    public boolean hasDefaultValue;
    private final String id;
    private final String title;

    public Field(String id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Field && ((Field) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return title;
    }
}
