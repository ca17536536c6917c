package net.jodah.expiringmap.internal;

import java.util.NoSuchElementException;

/**
 * Static checks that throw a different unchecked exception type for each kind of violation.
 */
public final class Assert {
    private Assert() {
    }

    /**
     * A convenience method for looking for nulls on a method.
     *
     * @param value Value to check if its null
     * @param propertyOrMessage Value to append if the value is null
     */
    public static void element(Object value, Object propertyOrMessage) {
        if (value == null) {
            // propertyOrMessage must not be null, or its toString call throws a
            // NullPointerException instead.
            throw new NoSuchElementException(propertyOrMessage.toString());
        }
    }

    /**
     * A convenience method for looking for nulls on a method.
     *
     * @param value Value to check if its null
     * @param propertyOrMessage Value to append if the value is null
     * @return returns the value that is being checked
     */
    public static <T> T notNull(T value, String propertyOrMessage) {
        if (value == null) {
            // The suffix is appended, so "key" gives "key cannot be null".
            throw new NullPointerException(propertyOrMessage + " cannot be null");
        }

        return value;
    }

    /**
     * Asserts that the {@code value} is {@code true}, else throws an {@code UnsupportedOperationException}.
     *
     * @param value The value
     * @param message The message
     */
    public static void operation(boolean value, String message) {
        if (!value) {
            throw new UnsupportedOperationException(message);
        }
    }

    /**
     * Asserts that the {@code value} is {@code true}, else throws an {@code IllegalStateException}.
     *
     * @param value The value
     * @param message The message
     * @param args The message arguments
     */
    public static void state(boolean value, String message, Object... args) {
        if (!value) {
            // message is a String.format pattern, formatted only on failure. A stray % in it
            // throws an IllegalFormatException instead.
            throw new IllegalStateException(String.format(message, args));
        }
    }
}
