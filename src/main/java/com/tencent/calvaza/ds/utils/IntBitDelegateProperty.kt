/*
 * Delegate reading bit index of an Int, lowest bit 0: index 3 of 8 is true.
 */
package com.tencent.calvaza.ds.utils

import kotlin.reflect.KProperty

class IntBitDelegateProperty(private val index: Int) : DataSourceReadOnlyProperty<Int, Boolean> {
    override fun getValue(thisRef: Int, property: KProperty<*>): Boolean {
        return thisRef and (1 shl index) != 0
    }
}
