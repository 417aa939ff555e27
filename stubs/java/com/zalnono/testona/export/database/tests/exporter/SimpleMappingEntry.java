// Stand-in for the host's database export: maps a database attribute to an attribute of the test
// cases, one of TEST_CASE_ATTRIBUTES.
package com.zalnono.testona.export.database.tests.exporter;

import com.zalnono.shared.database.AttributeAdapter;
import com.zalnono.testona.Tag;
import com.zalnono.testona.TestCase;

public class SimpleMappingEntry {

    public static final String[] TEST_CASE_ATTRIBUTES = { "Id", "Name", "Specification" };

    private final AttributeAdapter attribute;
    private final String testCaseAttribute;

    public SimpleMappingEntry(AttributeAdapter attribute, String testCaseAttribute) {
        this.attribute = attribute;
        this.testCaseAttribute = testCaseAttribute;
    }

    public AttributeAdapter getAttribute() {
        return attribute;
    }

    /** @return the value of the mapped test case attribute, or null when the test case has none */
    public Object getValue(AttributeAdapter attribute, TestCase testCase) {
        switch (testCaseAttribute) {
            case "Id":
                return testCase.getId();
            case "Name":
                return testCase.getName();
            default:
                Tag specification = testCase.getTagByType("TestCaseSpecification");
                return specification == null ? null : specification.getValue();
        }
    }
}
