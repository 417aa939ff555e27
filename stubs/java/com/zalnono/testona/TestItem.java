// Stand-in for the host's model: a test case or a group of them.
package com.zalnono.testona;

public interface TestItem extends TestElement {
}
