// Stand-in for the host's model: a tag of a type with a value. A "TestCaseSpecification" tag
// adapts to ITestonaExportSource, which gives its value.
package com.zalnono.testona;

import com.zalnono.testona.util.ITestonaExportSource;

public class Tag {

    private final String type;
    private final String value;

    public Tag(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public Object getAdapter(Class<?> adapter) {
        if (adapter == ITestonaExportSource.class && "TestCaseSpecification".equals(type)) {
            return (ITestonaExportSource) () -> value;
        }
        return null;
    }
}
