// Stand-in for the host's export wizard page: the client area is built by the subclass.
package com.zalnono.testona.export.wizard;

import java.util.Collections;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class TestonaWizardPage extends WizardPage {

    protected TestonaWizardPage(String pageName) {
        super(pageName);
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(1, false));
        createClient(container);
        evaluateClient(container);
        setControl(container);
    }

    public abstract void createClient(Composite parent);

    public abstract void evaluateClient(Composite parent);

    /** Takes the exporter's configuration; a page without settings ignores it. */
    public void setConfiguration(Map<String, String> configuration) {
    }

    /** @return the page's settings; none for a page without settings */
    public Map<String, String> getConfiguration() {
        return Collections.emptyMap();
    }
}
