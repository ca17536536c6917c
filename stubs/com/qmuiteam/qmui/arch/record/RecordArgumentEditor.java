// Stand-in for QMUI's RecordArgumentEditor (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.arch.record;

import java.util.Map;

/** Collects the arguments of a recorded visit. */
public interface RecordArgumentEditor {
    /** A recorded argument: its value and the value's type. */
    final class Argument<T> {
        private final T value;
        private final Class<?> type;

        public Argument(T value, Class<?> type) { this.value = value; this.type = type; }
        public T getValue() { return value; }
        public Class<?> getType() { return type; }
    }

    RecordArgumentEditor put(String key, int value);
    RecordArgumentEditor put(String key, boolean value);
    RecordArgumentEditor put(String key, long value);
    RecordArgumentEditor put(String key, float value);
    RecordArgumentEditor put(String key, String value);
    Map<String, Argument<?>> getAll();
}
