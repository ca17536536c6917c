/*
 * Delegate reading bit index of a Long, lowest bit 0: index 40 of 1L shl 40 is true.
 */
package com.tencent.calvaza.ds.utils

import kotlin.reflect.KProperty

class LongBitDelegateProperty(private val index: Int) : DataSourceReadOnlyProperty<Long, Boolean> {
    override fun getValue(thisRef: Long, property: KProperty<*>): Boolean {
        return thisRef and (1L shl index) != 0L
    }
}
