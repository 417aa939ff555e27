// Stand-in for the host's model factory.
package com.zalnono.testona;

public class TestonaFactory {

    public static final TestonaFactory eINSTANCE = new TestonaFactory();

    public TestGroup createTestGroup() {
        return new TestGroup();
    }
}
