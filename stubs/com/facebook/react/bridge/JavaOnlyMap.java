// Stand-in for React Native's bridge JavaOnlyMap (React Native is not served): a WritableMap on a
// java.util.Map, holding null, Boolean, Double, String, ReadableArray and ReadableMap values.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    static ReadableType typeOf(Object value) {
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof String) return ReadableType.String;
        if (value instanceof ReadableMap) return ReadableType.Map;
        if (value instanceof ReadableArray) return ReadableType.Array;
        throw new IllegalArgumentException("not a bridge value: " + value.getClass());
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        return value;
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return values.get(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) require(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) require(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) require(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) values.get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) values.get(name);
    }

    @Override
    public Dynamic getDynamic(String name) {
        return new ValueDynamic(values.get(name));
    }

    @Override
    public ReadableType getType(String name) {
        return typeOf(values.get(name));
    }

    @Override
    public Iterator<Map.Entry<String, Object>> getEntryIterator() {
        return values.entrySet().iterator();
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = new ArrayList<>(values.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            map.put(entry.getKey(), toJava(entry.getValue()));
        }
        return map;
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, (double) value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    @Override
    public void merge(ReadableMap source) {
        ReadableMapKeySetIterator keys = source.keySetIterator();
        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            switch (source.getType(key)) {
                case Null: putNull(key); break;
                case Boolean: putBoolean(key, source.getBoolean(key)); break;
                case Number: putDouble(key, source.getDouble(key)); break;
                case String: putString(key, source.getString(key)); break;
                case Map: putMap(key, source.getMap(key)); break;
                case Array: putArray(key, source.getArray(key)); break;
            }
        }
    }

    private Object require(String name) {
        if (!values.containsKey(name)) {
            throw new NoSuchElementException(name);
        }
        return values.get(name);
    }

    @Override
    public String toString() {
        return values.toString();
    }

    static final class ValueDynamic implements Dynamic {
        private final Object value;

        ValueDynamic(Object value) {
            this.value = value;
        }

        @Override
        public boolean isNull() {
            return value == null;
        }

        @Override
        public boolean asBoolean() {
            return (Boolean) value;
        }

        @Override
        public double asDouble() {
            return ((Number) value).doubleValue();
        }

        @Override
        public int asInt() {
            return ((Number) value).intValue();
        }

        @Override
        public String asString() {
            return (String) value;
        }

        @Override
        public ReadableArray asArray() {
            return (ReadableArray) value;
        }

        @Override
        public ReadableMap asMap() {
            return (ReadableMap) value;
        }

        @Override
        public ReadableType getType() {
            return typeOf(value);
        }

        @Override
        public void recycle() {
        }
    }
}
