package com.zalnono.testona.export.jira.wizard;

import com.zalnono.testona.TestCase;
import com.zalnono.testona.TestElement;
import com.zalnono.testona.TestGroup;
import com.zalnono.testona.TestItem;
import com.zalnono.testona.TestonaFactory;
import com.zalnono.testona.TestonaObject;
import com.zalnono.testona.export.util.ExporterUtil;
import com.zalnono.testona.impl.TestCaseImpl;
import com.zalnono.testona.part.editor.ITestonaEditor;
import com.zalnono.testona.part.editor.testcasetree.TestCaseLabelProvider;
import com.zalnono.testona.providers.TestCaseTreeContentProvider;
import com.zalnono.testona.utils.EditorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Lets the user tick test cases, or groups of them, for JIRA export. createControl builds a
 * checkbox tree over a flattened copy of the active editor's test cases, all ticked at first, and
 * ties page completion to whether anything is ticked. getNextPage then gathers the ticked test
 * cases into testCasesToExport, which getTestCasesToExport returns. The tree exists only if an
 * editor was active when createControl ran, so getNextPage relies on that.
 */
public class ExportTestItemSelectionPage extends WizardPage {

    protected static final String NO_SELECTION_MSG = "The wizard cannot figure out what you are trying to export.";

    private CheckboxTreeViewer treeViewer;

    /**
     * Cleared and refilled on each getNextPage call; holders of the list from getTestCasesToExport
     * see the refill because the same instance is kept.
     */
    private List<TestCase> testCasesToExport = new ArrayList<>();

    /**
     * Model of the editor active when the page was built; getTestCases copies its test items.
     */
    private TestonaObject tObject;

    protected ExportTestItemSelectionPage() {
        super("Test item selection", "Test item selection", null);
        setDescription("Select test items for exportation.");
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        // Two columns: the tree area spans both on the first row, and the two buttons sit side by
        // side below it.
        container.setLayout(new GridLayout(2, false));

        Composite composite = new Composite(container, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        composite.setLayout(gridLayout);
        GridData gridData1 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        composite.setLayoutData(gridData1);

        ITestonaEditor activeEditor = EditorHelper.getActiveTestonaEditor();

        Button btnSelectAll = new Button(container, SWT.NONE);
        btnSelectAll.setBounds(0, 0, 75, 25);
        btnSelectAll.setText("Select all");

        Button btnDeSelectAll = new Button(container, SWT.NONE);
        btnDeSelectAll.setBounds(0, 0, 75, 25);
        btnDeSelectAll.setText("Deselect all");

        // With no active editor there is nothing to list, so no tree is created, both buttons are
        // disabled and the page stays incomplete.
        if (activeEditor == null) {
            setErrorMessage(NO_SELECTION_MSG);
            setPageComplete(false);
            btnSelectAll.setEnabled(false);
            btnDeSelectAll.setEnabled(false);
        }
        else {
            tObject = activeEditor.getTestonaObject();

            treeViewer = new CheckboxTreeViewer(composite);
            GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
            gridData.horizontalSpan = 2;
            // A small width hint with fill and grab lets the tree take the width the dialog gives
            // it, while the height hint asks for about 300 pixels.
            gridData.widthHint = 10;
            gridData.heightHint = 300;
            treeViewer.getTree().setLayoutData(gridData);
            treeViewer.setUseHashlookup(true);

            treeViewer.setContentProvider(new TestCaseTreeContentProvider());
            treeViewer.setLabelProvider(new TestCaseLabelProvider());
            treeViewer.setInput(getTestCases());

            // The tree is expanded first because setAllChecked only changes items already created,
            // so collapsed children would stay unticked.
            treeViewer.expandAll();
            treeViewer.setAllChecked(true);

            treeViewer.addCheckStateListener(createSelectionChangedListener(treeViewer));

            btnSelectAll.addListener(SWT.Selection, e -> selectAllItems(treeViewer));
            btnDeSelectAll.addListener(SWT.Selection, e -> deselectAllItems(treeViewer));

            // Complete from the start because every item is ticked.
            setPageComplete(true);
        }
    }

    /**
     * setAllChecked does not notify check state listeners, so both button handlers set page
     * completion themselves.
     */
    private Object deselectAllItems(CheckboxTreeViewer treeViewer) {
        treeViewer.setAllChecked(false);
        this.setPageComplete(false);
        return null;
    }

    private Object selectAllItems(CheckboxTreeViewer treeViewer) {
        treeViewer.setAllChecked(true);
        this.setPageComplete(true);
        return null;
    }

    private ICheckStateListener createSelectionChangedListener(CheckboxTreeViewer treeViewer) {
        return new ICheckStateListener() {

            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                // A tick or untick applies to the node and all its descendants; the page then
                // counts as complete only while at least one element is ticked.
                treeViewer.setSubtreeChecked(event.getElement(), event.getChecked());
                ExportTestItemSelectionPage.this.setPageComplete(treeViewer.getCheckedElements().length > 0);
            }
        };
    }

    /**
     * Collects the ticked items when the wizard asks for the next page, so the list matches the
     * ticks at the moment Next is pressed; with no wizard it returns null and leaves the list as
     * it was.
     */
    public IWizardPage getNextPage() {
        if (getWizard() == null) {
            return null;
        }

        testCasesToExport.clear();

        for (Object o : treeViewer.getCheckedElements()) {
            // Matched on the implementation class; a ticked group also adds its test cases
            // recursively, so a test case reached both ways is added once per way.
            if (o instanceof TestCaseImpl) {
                testCasesToExport.add((TestCase) o);
            }

            if (o instanceof TestGroup) {
                getTestCaseFromTestGroup((TestGroup) o);
            }
        }

        return getWizard().getNextPage(this);
    }

    /**
     * Walks nested groups depth first and appends test cases in their order within each group.
     */
    private void getTestCaseFromTestGroup(TestGroup testGroup) {

        for (TestElement tElement : testGroup.getTestItems()) {
            if (tElement instanceof TestCaseImpl) {
                testCasesToExport.add((TestCase) tElement);
            }
            if (tElement instanceof TestGroup) {
                getTestCaseFromTestGroup((TestGroup) tElement);
            }
        }
    }

    /**
     * Returns the list filled by the last getNextPage call.
     */
    public List<TestCase> getTestCasesToExport() {
        return testCasesToExport;
    }

    /**
     * @return a new root group containing copies of all test cases in the model (without folders)
     */
    private TestGroup getTestCases() {
        // Copies the top-level items of the model's root group, which must be a TestGroup, through
        // ExporterUtil and flattens them into a new root group. It then uses eBasicSetContainer to
        // point that group at the container of the model's test element, which sets the group's
        // container reference without adding it to that container's contents.
        List<TestItem> testItems = ExporterUtil.copyTestItems(tObject, ((TestGroup) tObject.getTestElement()).getTestItems().stream().collect(
                Collectors.toList()));

        // we have to clone the test cases, otherwise the original is used in this script and removed from the old parent
        TestGroup rootGroup = TestonaFactory.eINSTANCE.createTestGroup();
        // Works as a stack: a group's children go to the front, so nested test cases keep tree
        // order; for [G1[A, B], C] the loop takes G1, the list becomes [A, B, C], and A, B, C are
        // added in that order. Items that are neither test cases nor groups are dropped.
        while (!testItems.isEmpty()) {
            TestItem testItem = testItems.remove(0);

            if (testItem instanceof TestCaseImpl) {
                rootGroup.addTestItem((TestCaseImpl) testItem);
            }
            else if (testItem instanceof TestGroup) {
                // remove folders by adding their children to the list
                testItems.addAll(0, ((TestGroup) testItem).getTestItems());
            }
        }

        ((InternalEObject) rootGroup).eBasicSetContainer((InternalEObject) tObject.getTestElement().eContainer(), ((InternalEObject) rootGroup).eContainerFeatureID(), null);

        return rootGroup;
    }
}
