// Stand-in for Guava's CacheLoader under its minified name (com.google.common.b.g), which the callers
// subclass: written from the project's callers; c_2.a(...) hands it on to the served
// com.google.common.cache.CacheBuilder.
package com.google.common.b;

public abstract class g<K, V> {
    /** The value for the key, computed when the cache does not hold it yet. */
    public abstract V load(K key) throws Exception;
}
