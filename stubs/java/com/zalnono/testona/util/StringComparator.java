// Stand-in for the host: compares objects by a string value of each.
package com.zalnono.testona.util;

import java.util.Comparator;

public abstract class StringComparator<T> implements Comparator<T> {

    public abstract String getValue(T arg);

    @Override
    public int compare(T first, T second) {
        return getValue(first).compareTo(getValue(second));
    }
}
