// Stand-in for EMF Transaction's recording command, whose only served build needs an OSGi runtime:
// executing it runs doExecute; it records nothing, so it can't be undone.
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.AbstractCommand;

public abstract class RecordingCommand extends AbstractCommand {

    public RecordingCommand(TransactionalEditingDomain domain, String label) {
        super(label);
    }

    protected abstract void doExecute();

    @Override
    protected boolean prepare() {
        return true;
    }

    @Override
    public void execute() {
        doExecute();
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public void redo() {
        doExecute();
    }
}
