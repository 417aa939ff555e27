package com.zalnono.testona.export.jira.wizard;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content of the three combos of JiraExportPage1: the configured database names, the projects and
 * the issue types, each given as a collection. Any other input, such as null while a fetch failed,
 * gives no elements.
 */
public class JiraDBsContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        return inputElement instanceof Collection ? ((Collection<?>) inputElement).toArray() : new Object[0];
    }
}
