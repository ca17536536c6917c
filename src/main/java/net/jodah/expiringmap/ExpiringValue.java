/*
 * Wraps a value together with optional per-entry expiration settings: a policy, a duration and
 * that duration's time unit. The constructors that take a duration require a non-null unit; the
 * others store -1 for the duration and null for the unit. Equality compares all four fields, while
 * the hash uses only the value.
 */
package net.jodah.expiringmap;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class ExpiringValue<V> {
    /**
     * Stored when no duration is supplied; the unit is then null.
     */
    private static final long DEFAULT_DURATION = -1;

    private final V value;
    private final ExpirationPolicy expirationPolicy;
    private final long duration;
    private final TimeUnit timeUnit;

    public ExpiringValue(V value) {
        this(value, DEFAULT_DURATION, null, null);
    }

    public ExpiringValue(V value, ExpirationPolicy expirationPolicy) {
        this(value, DEFAULT_DURATION, null, expirationPolicy);
    }

    public ExpiringValue(V value, long duration, TimeUnit timeUnit) {
        this(value, duration, timeUnit, null);
        // The check comes after delegation because this(...) must be the first statement, so a
        // null unit is caught only once the fields are already set.
        Objects.requireNonNull(timeUnit);
    }

    public ExpiringValue(V value, ExpirationPolicy expirationPolicy, long duration,
                         TimeUnit timeUnit) {
        this(value, duration, timeUnit, expirationPolicy);
        Objects.requireNonNull(timeUnit);
    }

    private ExpiringValue(V value, long duration, TimeUnit timeUnit,
                          ExpirationPolicy expirationPolicy) {
        this.value = value;
        this.expirationPolicy = expirationPolicy;
        this.duration = duration;
        this.timeUnit = timeUnit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        ExpiringValue<?> that = (ExpiringValue<?>) o;

        return !(value != null ? !value.equals(that.value) : that.value != null)
                && expirationPolicy == that.expirationPolicy && duration == that.duration
                && timeUnit == that.timeUnit;
    }

    public long getDuration() {
        return duration;
    }

    public ExpirationPolicy getExpirationPolicy() {
        return expirationPolicy;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public V getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Equal instances always share an equal value, so hashing only the value keeps the
        // equals/hashCode contract, but entries that differ only in policy or duration collide.
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ExpiringValue{" + "value=" + value + ", expirationPolicy=" + expirationPolicy
                + ", duration=" + duration + ", timeUnit=" + timeUnit + '}';
    }

}
