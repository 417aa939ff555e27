// Stand-in for the shared database library: an item of a database, such as a table or project.
package com.zalnono.shared.database;

public interface IDatabaseItemAdapter {

    Object getParent();
}
