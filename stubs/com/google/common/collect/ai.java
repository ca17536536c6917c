// Stand-in for Guava's Lists under its minified name (com.google.common.collect.ai), which the callers use:
// written from the project's callers; it hands on to the served com.google.common.collect.Lists.
package com.google.common.collect;

import java.util.ArrayList;

public final class ai {
    private ai() {
    }

    /** A new, empty, mutable list, as Lists.newArrayList(). */
    public static <E> ArrayList<E> qY() {
        return Lists.newArrayList();
    }

    /** A new mutable list holding the elements of [elements] in order, as Lists.newArrayList(Iterable). */
    public static <E> ArrayList<E> i(Iterable<? extends E> elements) {
        return Lists.newArrayList(elements);
    }

    /** A new mutable list holding the given elements in order, as Lists.newArrayList(E...). */
    @SafeVarargs
    public static <E> ArrayList<E> g(E... elements) {
        return Lists.newArrayList(elements);
    }
}
