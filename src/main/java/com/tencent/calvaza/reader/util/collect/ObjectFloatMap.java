package com.tencent.calvaza.reader.util.collect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map from objects to float values, read with a default for missing keys (the parsers' node
 * positions, lengths, levels, cached sizes ...). Keys come back in insertion order. {@link #size}
 * is a field, kept equal to the number of keys.
 */
public class ObjectFloatMap<K> {
    private final LinkedHashMap<K, Float> mMap = new LinkedHashMap<>();

    /** Number of keys. */
    public int size = 0;

    public ObjectFloatMap() {
    }

    public ObjectFloatMap(int initialCapacity) {
    }

    public void put(K key, float value) {
        mMap.put(key, value);
        size = mMap.size();
    }

    /** The value of the key, or defaultValue when the key is absent. */
    public float get(K key, float defaultValue) {
        Float value = mMap.get(key);
        return value == null ? defaultValue : value;
    }

    /** Adds amount to the key's value (defaultValue when absent) and returns the value before. */
    public float getAndIncrement(K key, float defaultValue, float increment) {
        float old = get(key, defaultValue);
        put(key, old + increment);
        return old;
    }

    public boolean containsKey(K key) {
        return mMap.containsKey(key);
    }

    /** Removes the key; returns its value, or defaultValue when it was absent. */
    public float remove(K key, float defaultValue) {
        Float value = mMap.remove(key);
        size = mMap.size();
        return value == null ? defaultValue : value;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        mMap.clear();
        size = 0;
    }

    /** The keys, in insertion order. */
    public Iterable<K> keys() {
        return new ArrayList<>(mMap.keySet());
    }

    /** The entries, in insertion order; each is a copy. */
    public Iterable<Entry<K>> entries() {
        List<Entry<K>> list = new ArrayList<>(mMap.size());
        for (Map.Entry<K, Float> e : mMap.entrySet()) {
            Entry<K> entry = new Entry<>();
            entry.key = e.getKey();
            entry.value = e.getValue();
            list.add(entry);
        }
        return list;
    }

    public Iterator<Entry<K>> iterator() {
        return entries().iterator();
    }

    @Override
    public String toString() {
        return mMap.toString();
    }

    public static class Entry<K> {
        public K key;
        public float value;

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }
}
