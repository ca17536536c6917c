// Stand-in for Guava's LoadingCache under its minified name (com.google.common.b.k), which the callers
// use: written from the project's callers; it hands on to the served com.google.common.cache.LoadingCache.
package com.google.common.b;

import com.google.common.cache.LoadingCache;

public final class k<K, V> {
    private final LoadingCache<K, V> cache;

    k(LoadingCache<K, V> cache) {
        this.cache = cache;
    }

    /** The cached value, loaded when missing; a loader failure comes out unchecked, as getUnchecked. */
    public V ai(K key) {
        return cache.getUnchecked(key);
    }
}
