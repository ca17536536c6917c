// Stand-in for React Native's bridge JavaOnlyArray (React Native is not served): a WritableArray on a
// java.util.List, holding null, Boolean, Double, String, ReadableArray and ReadableMap values.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps pushed values in one list in push order, storing ints as doubles. Type reporting, Dynamic
 * wrapping and conversion back to plain Java values go through JavaOnlyMap's helpers, and reading
 * an index with the wrong getter throws ClassCastException.
 */
public class JavaOnlyArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public boolean isNull(int index) {
        return values.get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) values.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) values.get(index)).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return ((Number) values.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) values.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public Dynamic getDynamic(int index) {
        return new JavaOnlyMap.ValueDynamic(values.get(index));
    }

    @Override
    public ReadableType getType(int index) {
        return JavaOnlyMap.typeOf(values.get(index));
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(JavaOnlyMap.toJava(value));
        }
        return list;
    }

    @Override
    public void pushNull() {
        values.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        values.add(value);
    }

    @Override
    public void pushDouble(double value) {
        values.add(value);
    }

    @Override
    public void pushInt(int value) {
        values.add((double) value);
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public void pushArray(ReadableArray array) {
        values.add(array);
    }

    @Override
    public void pushMap(ReadableMap map) {
        values.add(map);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
