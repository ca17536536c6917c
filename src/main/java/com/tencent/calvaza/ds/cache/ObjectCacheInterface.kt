/*
 * Contract for a string-keyed cache; set and remove may throw InterruptedException, and get may
 * return null.
 */
package com.tencent.calvaza.ds.cache

interface ObjectCacheInterface<V> {
    @Throws(InterruptedException::class)
    operator fun set(key: String, value: V)
    operator fun get(key: String): V?
    @Throws(InterruptedException::class)
    fun remove(key: String)
    fun clear()
}
