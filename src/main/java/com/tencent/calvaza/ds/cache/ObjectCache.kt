/*
 * Provides a string-keyed object cache on top of Android's LruCache, where an optional calculator
 * sets how much each entry counts against the capacity.
 */
package com.tencent.calvaza.ds.cache

import android.util.LruCache

/**
 * size is the largest total of entry sizes kept before least-recently-used entries are evicted.
 */
class ObjectCache<V>(size: Int, calculator: CacheValueSizeCalculator<V>? = null) : ObjectCacheInterface<V> {
    private val lruCache: LruCacheWitchSizeCalculator<V> = LruCacheWitchSizeCalculator(size, calculator)

    override fun clear() {
        lruCache.evictAll()
    }

    override fun get(key: String): V? {
        return lruCache.get(key)
    }

    override fun remove(key: String) {
        lruCache.remove(key)
    }

    override fun set(key: String, value: V) {
        lruCache.put(key, value)
    }

    private class LruCacheWitchSizeCalculator<V>(
            size: Int,
            private val calculator: CacheValueSizeCalculator<V>?
    ) : LruCache<String, V>(size) {
        override fun sizeOf(key: String?, value: V): Int {
            // With no calculator, LruCache counts each entry as 1, so size becomes a maximum entry
            // count.
            return calculator?.getSize(value)?.toInt() ?: super.sizeOf(key, value)
        }
    }
}
