// Stand-in for the host's database export: the wizard page that maps the attributes of a database
// table to test case attributes, and loads the mapping saved for the table's database.
package com.zalnono.testona.export.database.tests.ui.wizard;

import com.zalnono.shared.database.IDatabaseItemAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.testona.export.database.tests.exporter.SimpleMappingEntry;
import com.zalnono.testona.export.database.tests.model.DbMappingState;
import com.zalnono.testona.export.database.tests.model.DbMappingTag;
import com.zalnono.testona.part.editor.ITestonaEditor;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DbExportMappingPage extends WizardPage {

    public MappingComposite mappingsComp;

    public DbExportMappingPage() {
        super("Database mapping");
        setTitle("Mapping");
        setDescription("Map the database attributes to test case attributes");
    }

    @Override
    public void createControl(Composite parent) {
        Composite rootComp = new Composite(parent, SWT.NONE);
        rootComp.setLayout(new GridLayout(1, false));
        mappingsComp = getMappingComposite(rootComp);
        mappingsComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setControl(rootComp);
    }

    public MappingComposite getMappingComposite(Composite rootComp) {
        return new MappingComposite(rootComp);
    }

    public List<SimpleMappingEntry> getMappings() {
        return mappingsComp.getMappings();
    }

    public boolean getExportToOneIssueSelected() {
        return mappingsComp.getExportToOneIssueSelected();
    }

    /** Shows the table's attributes; a new table gets the mapping saved under its database name. */
    public void setTable(ITestonaEditor editor, ITableAdapter table) {
        if (!mappingsComp.setInput(editor, table)) {
            return;
        }
        Object database = table;
        while (database instanceof IDatabaseItemAdapter) {
            database = ((IDatabaseItemAdapter) database).getParent();
        }
        DbMappingTag tag = (DbMappingTag) editor.getTestonaObject().getTagByType("DbMappingTag");
        DbMappingState mappingState = tag == null ? null : tag.getMappingState(String.valueOf(database));
        if (mappingState != null && !mappingState.isEmpty()) {
            mappingsComp.loadMappings(mappingState.asPairsList());
        }
    }
}
