// Stand-in for Guava's Lists under its minified name (com.google.common.collect.at), which the callers use:
// written from the project's callers (they add to the list it gives); it hands on to the served
// com.google.common.collect.Lists.
package com.google.common.collect;

import java.util.ArrayList;

public final class at {
    private at() {
    }

    /** A new, empty, mutable list, as Lists.newArrayList(). */
    public static <E> ArrayList<E> rx() {
        return Lists.newArrayList();
    }

    /** A new, mutable list of the given elements, as Lists.newArrayList(elements). */
    @SafeVarargs
    public static <E> ArrayList<E> g(E... elements) {
        return Lists.newArrayList(elements);
    }
}
