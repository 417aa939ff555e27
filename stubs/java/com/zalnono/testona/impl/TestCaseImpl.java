// Stand-in for the host's model: the implementation of a test case.
package com.zalnono.testona.impl;

import com.zalnono.testona.Tag;
import com.zalnono.testona.TestCase;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class TestCaseImpl extends MinimalEObjectImpl.Container implements TestCase {

    private final int id;
    private final String name;
    private final List<Tag> tags = new ArrayList<>();

    public TestCaseImpl(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Tag> getTags() {
        return tags;
    }

    @Override
    public Tag getTagByType(String type) {
        return tags.stream().filter(tag -> tag.getType().equals(type)).findFirst().orElse(null);
    }
}
