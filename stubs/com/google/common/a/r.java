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

    /** An optional of a value that must not be null, as Optional.of. */
    public static <T> r<T> ad(T value) {
        return new r<T>(Optional.of(value));
    }

    /** The optional holding no value, as Optional.absent. */
    public static <T> r<T> oY() {
        return new r<T>(Optional.<T>absent());
    }

    /** True when a value is held, as Optional.isPresent. */
    public boolean isPresent() {
        return optional.isPresent();
    }

    /** The value held; throws when absent, as Optional.get. */
    public T get() {
        return optional.get();
    }

    /** The value when present, else the given default, as Optional.or. */
    public T X(T defaultValue) {
        return optional.or(defaultValue);
    }

    /** The value when present, else null, as Optional.orNull. */
    public T oO() {
        return optional.orNull();
    }

    /** True when a value is held: the minified name of Optional.isPresent that some callers use. */
    public boolean b() {
        return optional.isPresent();
    }

    /** The value held; throws when absent: the minified name of Optional.get that some callers use. */
    public T a() {
        return optional.get();
    }
}
