// Stand-in for Guava's Lists under its minified name (com.google.common.collect.j), which the callers use:
// written from the project's callers; it hands on to the served com.google.common.collect.Lists.
// a(capacity) = newArrayListWithCapacity, a(elements...) = newArrayList, a(list, function) = transform,
// b(iterable) = newArrayList(iterable).
package com.google.common.collect;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.List;

public final class j {
    private j() {
    }

    public static <E> ArrayList<E> a(int initialArraySize) {
        return Lists.newArrayListWithCapacity(initialArraySize);
    }

    @SafeVarargs
    public static <E> ArrayList<E> a(E... elements) {
        return Lists.newArrayList(elements);
    }

    /** A live view of fromList with function applied to each element, as Lists.transform. */
    public static <F, T> List<T> a(List<F> fromList, Function<? super F, ? extends T> function) {
        return Lists.transform(fromList, function);
    }

    /** The elements of fromIterable with function applied, collected into a new list. */
    public static <F, T> List<T> a(Iterable<F> fromIterable, Function<? super F, ? extends T> function) {
        return Lists.newArrayList(Iterables.transform(fromIterable, function));
    }

    public static <E> ArrayList<E> b(Iterable<? extends E> elements) {
        return Lists.newArrayList(elements);
    }
}
