// Stand-in for the shared database library: lists the attributes of a table input.
package com.zalnono.shared.database.ui.provider;

import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.logging.Logger;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class AttributesContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        return inputElement instanceof ITableAdapter ? getElementsAsList((ITableAdapter) inputElement).toArray()
                : new Object[0];
    }

    public List<?> getElementsAsList(ITableAdapter table) {
        try {
            return table.getTableEntryAttributes();
        } catch (ConnectionException e) {
            Logger.error(e);
            return Collections.emptyList();
        }
    }
}
