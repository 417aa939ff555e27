// Stand-in for the shared database library: a table whose entries have attributes.
package com.zalnono.shared.database;

import com.zalnono.shared.database.exception.ConnectionException;

import java.util.List;

public interface ITableAdapter extends IDatabaseItemAdapter {

    List<AttributeAdapter> getTableEntryAttributes() throws ConnectionException;
}
