// Stand-in for the host's database export: a saved mapping, as pairs of a database attribute (or
// link type) and a test case attribute (or linked issue).
package com.zalnono.testona.export.database.tests.model;

import com.zalnono.testona.utils.Pair;

import java.util.ArrayList;
import java.util.List;

public class DbMappingState {

    private final List<Pair<Object, String>> pairs;

    public DbMappingState(List<Pair<Object, String>> pairs) {
        this.pairs = new ArrayList<>(pairs);
    }

    public boolean isEmpty() {
        return pairs.isEmpty();
    }

    public List<Pair<Object, String>> asPairsList() {
        return new ArrayList<>(pairs);
    }
}
