// Stand-in for the host's requirement helpers: the requirement ids are the values of a test
// case's "Requirement" tags.
package com.zalnono.testona.requirements.utils;

import com.zalnono.testona.Tag;
import com.zalnono.testona.TestCase;

import java.util.LinkedHashSet;
import java.util.Set;

public final class TagUtils {

    private TagUtils() {
    }

    public static Set<String> getRequirementIdsForTest(TestCase testCase) {
        Set<String> ids = new LinkedHashSet<>();
        for (Tag tag : testCase.getTags()) {
            if (tag.getType().equals("Requirement")) {
                ids.add(tag.getValue());
            }
        }
        return ids;
    }
}
