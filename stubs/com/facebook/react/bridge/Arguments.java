// Stand-in for React Native's bridge Arguments (React Native is not served): makes writable maps and
// arrays from plain Java values (Map, List, arrays, numbers, strings, booleans, null).
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

/**
 * Turns plain Java maps, lists and arrays into bridge maps and arrays by recursing through nested
 * values. Every number is stored as a double, a null map or list gives an empty result, and an
 * unsupported type throws IllegalArgumentException. In this stub createMap and createArray return
 * the Java-backed JavaOnlyMap and JavaOnlyArray, whereas React Native returns the native-backed
 * WritableNativeMap and WritableNativeArray.
 */
public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    public static WritableMap makeNativeMap(Map<String, ?> map) {
        WritableMap result = createMap();
        if (map == null) {
            return result;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value == null) {
                result.putNull(key);
            } else if (value instanceof Boolean) {
                result.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                result.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                result.putString(key, (String) value);
            } else if (value instanceof ReadableMap) {
                result.putMap(key, (ReadableMap) value);
            } else if (value instanceof ReadableArray) {
                result.putArray(key, (ReadableArray) value);
            } else if (value instanceof Map) {
                result.putMap(key, makeNativeMap(castMap(value)));
            } else if (value instanceof List) {
                result.putArray(key, makeNativeArray((List<?>) value));
            } else if (value.getClass().isArray()) {
                result.putArray(key, fromArray(value));
            } else {
                throw new IllegalArgumentException("Could not convert " + value.getClass());
            }
        }
        return result;
    }

    public static WritableArray makeNativeArray(List<?> list) {
        WritableArray result = createArray();
        if (list == null) {
            return result;
        }
        for (Object value : list) {
            if (value == null) {
                result.pushNull();
            } else if (value instanceof Boolean) {
                result.pushBoolean((Boolean) value);
            } else if (value instanceof Number) {
                result.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof String) {
                result.pushString((String) value);
            } else if (value instanceof ReadableMap) {
                result.pushMap((ReadableMap) value);
            } else if (value instanceof ReadableArray) {
                result.pushArray((ReadableArray) value);
            } else if (value instanceof Map) {
                result.pushMap(makeNativeMap(castMap(value)));
            } else if (value instanceof List) {
                result.pushArray(makeNativeArray((List<?>) value));
            } else if (value.getClass().isArray()) {
                result.pushArray(fromArray(value));
            } else {
                throw new IllegalArgumentException("Could not convert " + value.getClass());
            }
        }
        return result;
    }

    public static WritableArray fromArray(Object array) {
        int length = java.lang.reflect.Array.getLength(array);
        java.util.ArrayList<Object> list = new java.util.ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            list.add(java.lang.reflect.Array.get(array, i));
        }
        return makeNativeArray(list);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ?> castMap(Object value) {
        return (Map<String, ?>) value;
    }
}
