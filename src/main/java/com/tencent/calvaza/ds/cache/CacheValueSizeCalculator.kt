/*
 * Reports how much of a cache's capacity one value takes.
 */
package com.tencent.calvaza.ds.cache

interface CacheValueSizeCalculator<V> {
    fun getSize(value: V): Long
}
