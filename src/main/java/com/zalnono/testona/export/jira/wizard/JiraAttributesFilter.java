package com.zalnono.testona.export.jira.wizard;

import com.zalnono.shared.connector.jira.impl.Field;
import com.zalnono.shared.database.AttributeAdapter;
import com.zalnono.testona.export.database.tests.ui.wizard.MappingComposite;

/**
 * Narrows the JIRA attribute list: on top of the base filter it hides issuetype, reporter, project
 * and issuelinks, and optional custom fields whose custom schema type contains the listed plugin
 * prefix; required ones stay.
 */
public class JiraAttributesFilter extends MappingComposite.AttributesFilter {

    @Override
    public boolean select(AttributeAdapter attribute) {
        // Every attribute passed in must be a Field, or this cast throws ClassCastException.
        Field field = (Field) attribute;
        // optional greenhopper custom fields are not selectable
        return super.select(attribute) && !attribute.getId().equals("issuetype") && !attribute.getId().equals("reporter")
                && !attribute.getId().equals("project") && !attribute.getId().equals("issuelinks") && !(field.schema.custom != null
                && !field.required && field.schema.custom.contains("com.pyxis.greenhopper.jira"));
    }
}
