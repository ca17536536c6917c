// Stand-in for Guava's Optional under the minified name the callers use (d.c.b.a = com.google.common.base;
// Guava is served, but not under these member names): d() = absent, c(x) = of, b(x) = fromNullable;
// b() = isPresent, a() = get, a(default) = or, c() = orNull.
package d.c.b.a;

import java.io.Serializable;

public final class n<T> implements Serializable {
    private static final n<Object> ABSENT = new n<>(null);

    private final T value;

    private n(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> n<T> d() {
        return (n<T>) ABSENT;
    }

    public static <T> n<T> c(T value) {
        if (value == null) {
            throw new NullPointerException("value");
        }
        return new n<>(value);
    }

    public static <T> n<T> b(T nullableValue) {
        return nullableValue == null ? n.<T>d() : new n<>(nullableValue);
    }

    public boolean b() {
        return value != null;
    }

    /** Guava's own names (isPresent, get), which some callers use. */
    public boolean isPresent() {
        return b();
    }

    public T get() {
        return a();
    }

    public T a() {
        if (value == null) {
            throw new IllegalStateException("Optional.get() cannot be called on an absent value");
        }
        return value;
    }

    public T a(T defaultValue) {
        if (defaultValue == null) {
            throw new NullPointerException("use Optional.orNull() instead of Optional.or(null)");
        }
        return value != null ? value : defaultValue;
    }

    public T c() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof n)) {
            return false;
        }
        Object other = ((n<?>) o).value;
        return value == null ? other == null : value.equals(other);
    }

    @Override
    public int hashCode() {
        return value == null ? 0x79a31aac : 0x598df91c + value.hashCode();
    }

    @Override
    public String toString() {
        return value == null ? "Optional.absent()" : "Optional.of(" + value + ")";
    }
}
