package com.tencent.calvaza.reader.util.collect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map from objects to int values, read with a default for missing keys (the parsers' node
 * positions, lengths, levels, cached sizes ...). Keys come back in insertion order. {@link #size}
 * is a field, kept equal to the number of keys.
 */
public class ObjectIntMap<K> {
    private final LinkedHashMap<K, Integer> mMap = new LinkedHashMap<>();

    /** Number of keys. */
    public int size = 0;

    public ObjectIntMap() {
    }

    public ObjectIntMap(int initialCapacity) {
    }

    public void put(K key, int value) {
        mMap.put(key, value);
        size = mMap.size();
    }

    /** The value of the key, or defaultValue when the key is absent. */
    public int get(K key, int defaultValue) {
        Integer value = mMap.get(key);
        return value == null ? defaultValue : value;
    }

    /** Adds amount to the key's value (defaultValue when absent) and returns the value before. */
    public int getAndIncrement(K key, int defaultValue, int increment) {
        int old = get(key, defaultValue);
        put(key, old + increment);
        return old;
    }

    public boolean containsKey(K key) {
        return mMap.containsKey(key);
    }

    /** Removes the key; returns its value, or defaultValue when it was absent. */
    public int remove(K key, int defaultValue) {
        Integer value = mMap.remove(key);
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
        for (Map.Entry<K, Integer> e : mMap.entrySet()) {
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
        public int value;

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }
}
