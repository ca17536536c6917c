// Stand-in for Guava's Preconditions under its minified name (com.google.common.a.u), which the callers
// use: written from the project's callers; each member hands on to the served
// com.google.common.base.Preconditions.
package com.google.common.a;

import com.google.common.base.Preconditions;

public final class u {
    private u() {
    }

    /** The reference itself; NullPointerException when it is null, as Preconditions.checkNotNull. */
    public static <T> T checkNotNull(T reference) {
        return Preconditions.checkNotNull(reference);
    }

    /** As checkNotNull, with the message the exception carries. */
    public static <T> T e(T reference, Object errorMessage) {
        return Preconditions.checkNotNull(reference, errorMessage);
    }

    /** The index itself when 0 <= index < size, else IndexOutOfBoundsException, as Preconditions.checkElementIndex. */
    public static int c(int index, int size, String desc) {
        return Preconditions.checkElementIndex(index, size, desc);
    }
}
