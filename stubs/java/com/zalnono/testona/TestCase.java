// Stand-in for the host's model: a test case with its id, name and tags.
package com.zalnono.testona;

import java.util.List;

public interface TestCase extends TestItem {

    int getId();

    String getName();

    List<Tag> getTags();

    /** @return the first tag of the type, or null */
    Tag getTagByType(String type);
}
