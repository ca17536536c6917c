/*
 * Wraps a size-bounded ObjectCache and treats an entry as live only while now minus its own
 * timestamp is below periodOfValidity, dropping expired entries lazily on read.
 */
package com.tencent.calvaza.ds.cache

import com.tencent.calvaza.ds.utils.CurrentTime

/**
 * 对象有时效的缓存实现
 */
class TimelinessObjectCache<V: Timeliness>(
        private val periodOfValidity: Long,
        size: Int,
        calculator: CacheValueSizeCalculator<V>? = null
) : ObjectCacheInterface<V> {

    private val innerCache = ObjectCache<V>(size, calculator)

    override fun clear() {
        innerCache.clear()
    }

    override fun remove(key: String) {
        innerCache.remove(key)
    }

    override fun get(key: String): V? {
        val result = innerCache[key] ?: return null
        val now = CurrentTime().millTime()
        // Example with periodOfValidity 1000 and timestamp 5000: at 5999 the value is returned,
        // but at 6000 it is removed and null comes back.
        if (now - result.timestamp < periodOfValidity) {
            return result
        } else {
            remove(key)
            return null
        }
    }

    override fun set(key: String, value: V) {
        innerCache[key] = value
    }

}
