// Stand-in for the host's model: an element of the test tree.
package com.zalnono.testona;

import org.eclipse.emf.ecore.EObject;

public interface TestElement extends EObject {
}
