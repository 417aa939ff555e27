// Stand-in for the host's database export: the mapping rows. After the header controls, each row
// is a database attribute combo, a test case attribute combo and a delete label. Using the last
// row adds a new empty one.
package com.zalnono.testona.export.database.tests.ui.wizard;

import com.zalnono.shared.database.AttributeAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.ui.provider.AttributesContentProvider;
import com.zalnono.testona.export.database.tests.exporter.SimpleMappingEntry;
import com.zalnono.testona.part.editor.ITestonaEditor;
import com.zalnono.testona.utils.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public class MappingComposite extends Composite {

    /** Offers the database attributes that can take a value: those with a title. */
    public static class AttributesFilter extends ViewerFilter {

        public boolean select(AttributeAdapter attribute) {
            return attribute.getTitle() != null;
        }

        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            return select((AttributeAdapter) element);
        }
    }

    /** Refreshes a database attribute combo when it gains focus. */
    public static class RefreshDbAttrComboListener implements Listener {

        private final ComboViewer viewer;

        public RefreshDbAttrComboListener(ComboViewer viewer) {
            this.viewer = viewer;
        }

        @Override
        public void handleEvent(Event event) {
            viewer.refresh();
        }
    }

    /** Removes the controls of one row; the last row removed is replaced by an empty one. */
    public static class RemoveMapping implements Listener {

        private final MappingComposite composite;
        private final Control[] controls;

        public RemoveMapping(MappingComposite composite, Control[] controls) {
            this.composite = composite;
            this.controls = controls;
        }

        @Override
        public void handleEvent(Event event) {
            Arrays.stream(controls).forEach(Control::dispose);
            if (composite.getMappingsCount() == 0) {
                composite.addMapping();
            }
            composite.layout(false, true);
        }
    }

    protected int headerItemsCount;
    protected GridData comboGridData;
    protected Listener selectionChangedListener;
    protected AttributesFilter dbAttrFilter;
    protected AttributesContentProvider dbAttrContentProvider;
    protected ITestonaEditor editor;
    private ITableAdapter table;
    private List<Pair<Object, String>> mappingsToLoad;
    private Button exportToOneIssueButton;

    public MappingComposite(Composite parent) {
        super(parent, SWT.NONE);
        init();
    }

    protected void init() {
        setLayout(new GridLayout(3, false));
        new Label(this, SWT.NONE).setText("Database");
        new Label(this, SWT.NONE).setText("Testona");
        new Label(this, SWT.NONE);
        headerItemsCount = getChildren().length;
        comboGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        selectionChangedListener = event -> {
            if (getMappingsCount() == getMappingIndex(event.widget) + 1) {
                addMapping();
            }
        };
        dbAttrFilter = new AttributesFilter();
        dbAttrContentProvider = new AttributesContentProvider();
        createExportButtons(getParent());
        addMapping();
    }

    /** Adds the exporter's own buttons beside the rows; the host's database export adds none. */
    public void createExportButtons(Composite parent) {
    }

    public void createExportToOneIssueButton() {
        exportToOneIssueButton = new Button(getParent(), SWT.CHECK);
        exportToOneIssueButton.setText("Export all test cases to one issue");
    }

    public boolean getExportToOneIssueSelected() {
        return exportToOneIssueButton != null && exportToOneIssueButton.getSelection();
    }

    public int getMappingsCount() {
        return (getChildren().length - headerItemsCount) / 3;
    }

    public int getMappingIndex(Widget widget) {
        return (Arrays.asList(getChildren()).indexOf(widget) - headerItemsCount) / 3;
    }

    protected void addMapping() {
        ComboViewer dbAttrCombo = new ComboViewer(this, SWT.READ_ONLY);
        dbAttrCombo.getCombo().setLayoutData(comboGridData);
        dbAttrCombo.setContentProvider(dbAttrContentProvider);
        dbAttrCombo.addFilter(dbAttrFilter);
        dbAttrCombo.setInput(table);
        dbAttrCombo.getCombo().setData(dbAttrCombo);
        dbAttrCombo.getCombo().addListener(SWT.Selection, selectionChangedListener);
        dbAttrCombo.getCombo().addListener(SWT.FocusIn, new RefreshDbAttrComboListener(dbAttrCombo));

        ComboViewer testonaCombo = new ComboViewer(this, SWT.READ_ONLY);
        testonaCombo.getCombo().setLayoutData(comboGridData);
        testonaCombo.setContentProvider(ArrayContentProvider.getInstance());
        testonaCombo.setInput(editor == null ? null : SimpleMappingEntry.TEST_CASE_ATTRIBUTES);
        testonaCombo.getCombo().setData(testonaCombo);
        testonaCombo.getCombo().addListener(SWT.Selection, selectionChangedListener);

        Label deleteButton = new Label(this, SWT.NONE);
        deleteButton.setText("x");
        deleteButton.addListener(SWT.MouseDown,
                new RemoveMapping(this, new Control[] { dbAttrCombo.getCombo(), testonaCombo.getCombo(), deleteButton }));
        layout(false, true);
    }

    /** Removes all rows and adds one empty row. */
    public void resetMapping() {
        Control[] children = getChildren();
        for (int i = headerItemsCount; i < children.length; i++) {
            children[i].dispose();
        }
        addMapping();
    }

    /** @return true when the input changed, which empties the rows */
    public boolean setInput(ITestonaEditor editor, ITableAdapter table) {
        if (this.editor == editor && this.table == table) {
            return false;
        }
        this.editor = editor;
        this.table = table;
        resetMapping();
        return true;
    }

    public void loadMappings(List<Pair<Object, String>> mappings) {
        mappingsToLoad = mappings;
        loadMapping();
    }

    /** Shows one row for each pair to load, then an empty row. */
    protected void loadMapping() {
        resetMapping();
        for (Pair<Object, String> pair : mappingsToLoad) {
            int row = getMappingsCount() - 1;
            getViewer(row, 0).setSelection(new StructuredSelection(pair.getFirst()));
            getViewer(row, 1).setSelection(new StructuredSelection(pair.getSecond()));
            addMapping();
        }
    }

    /** @return the complete rows as pairs of database attribute and test case attribute */
    public List<Pair<Object, String>> getMappingsAsPairs() {
        List<Pair<Object, String>> pairs = new ArrayList<>();
        for (int row = 0; row < getMappingsCount(); row++) {
            Object attribute = getViewer(row, 0).getStructuredSelection().getFirstElement();
            Object testCaseAttribute = getViewer(row, 1).getStructuredSelection().getFirstElement();
            if (attribute != null && testCaseAttribute != null) {
                pairs.add(new Pair<>(attribute, testCaseAttribute.toString()));
            }
        }
        return pairs;
    }

    public List<SimpleMappingEntry> getMappings() {
        return getMappingsAsPairs().stream()
                .map(pair -> new SimpleMappingEntry((AttributeAdapter) pair.getFirst(), pair.getSecond()))
                .collect(Collectors.toList());
    }

    private ComboViewer getViewer(int row, int offset) {
        return (ComboViewer) getChildren()[headerItemsCount + row * 3 + offset].getData();
    }
}
