// Stand-in for EMF Transaction's editing domain, whose only served build needs an OSGi runtime:
// a domain with a plain command stack.
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.CommandStack;

public class TransactionalEditingDomain {

    private final CommandStack commandStack = new BasicCommandStack();

    public CommandStack getCommandStack() {
        return commandStack;
    }
}
