package com.tencent.calvaza.util;

import androidx.annotation.Nullable;

/**
 * A value that may be absent, with a fallback: OptionalValue.ofNullable(x).orDefault(d) gives x,
 * or d when x is null. Written for the callers that imported an OptionalValue the project did not
 * hold.
 */
public final class OptionalValue<T> {
    @Nullable
    private final T value;

    private OptionalValue(@Nullable T value) {
        this.value = value;
    }

    public static <T> OptionalValue<T> ofNullable(@Nullable T value) {
        return new OptionalValue<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T orDefault(T fallback) {
        return value != null ? value : fallback;
    }
}
