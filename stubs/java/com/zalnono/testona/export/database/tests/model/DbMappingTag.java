// Stand-in for the host's database export: the model's tag that keeps the saved mappings by name.
package com.zalnono.testona.export.database.tests.model;

import com.zalnono.testona.Tag;

import java.util.HashMap;
import java.util.Map;

public class DbMappingTag extends Tag {

    private final Map<String, DbMappingState> mappingStates = new HashMap<>();

    public DbMappingTag() {
        super(DbMappingTag.class.getSimpleName(), null);
    }

    public DbMappingState getMappingState(String name) {
        return mappingStates.get(name);
    }

    public void setMappingState(DbMappingState mappingState, String name) {
        mappingStates.put(name, mappingState);
    }
}
