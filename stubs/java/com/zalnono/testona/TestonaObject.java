// Stand-in for the host's model: the root of a model, with its test tree and its tags.
package com.zalnono.testona;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class TestonaObject extends MinimalEObjectImpl.Container {

    private final TestGroup testElement;
    private final List<Tag> tags = new ArrayList<>();

    public TestonaObject(TestGroup testElement) {
        this.testElement = testElement;
    }

    public TestElement getTestElement() {
        return testElement;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public Tag getTagByType(String type) {
        return tags.stream().filter(tag -> tag.getType().equals(type)).findFirst().orElse(null);
    }
}
