// Stand-in for the host's export wizard: exports the model of the active editor. Finish stores the
// wizard's settings, creates the exporter and runs it with progress.
package com.zalnono.testona.export.wizard;

import com.zalnono.shared.logging.Logger;
import com.zalnono.testona.export.commands.IExporter;
import com.zalnono.testona.export.commands.IExporterWithProgress;
import com.zalnono.testona.part.editor.ITestonaEditor;
import com.zalnono.testona.utils.EditorHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.jface.wizard.Wizard;

public abstract class TestonaWizard extends Wizard {

    protected ITestonaEditor testonaEditor;

    /**
     * @param ownItemSelection whether the wizard selects the test items itself; the host's other
     *            exporters take the whole model, which this stand-in does not serve
     */
    protected TestonaWizard(boolean ownItemSelection) {
        testonaEditor = EditorHelper.getActiveTestonaEditor();
    }

    public ITestonaEditor getEditor() {
        return testonaEditor;
    }

    public abstract IExporter createExporter();

    protected abstract Map<String, String> updateConfiguration(Map<String, String> configuration);

    protected void storeWizardSettings() {
    }

    @Override
    public boolean performFinish() {
        storeWizardSettings();
        try {
            getContainer().run(true, false, (IExporterWithProgress) createExporter());
            return true;
        } catch (InvocationTargetException | InterruptedException e) {
            Logger.error("Export failed", e);
            return false;
        }
    }
}
