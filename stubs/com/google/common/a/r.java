// Stand-in for Guava's Optional under its minified name (com.google.common.a.r), which the callers use:
// written from the project's callers; it hands on to the served com.google.common.base.Optional.
package com.google.common.a;

import com.google.common.base.Optional;

public final class r<T> {
    private final Optional<T> optional;

    private r(Optional<T> optional) {
        this.optional = optional;
    }

    /** An optional of the value, absent for null, as Optional.fromNullable. */
    public static <T> r<T> ae(T value) {
        return new r<T>(Optional.fromNullable(value));
    }

    /** The value when present, else the given default, as Optional.or. */
    public T X(T defaultValue) {
        return optional.or(defaultValue);
    }
}
