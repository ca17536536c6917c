/*
 * A property delegate that runs its initializer on the first read and returns the stored result on
 * every later read.
 */
package com.tencent.calvaza.ui

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

private class Lazy<T, V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {

    /**
     * EMPTY marks the uncomputed state, so an initializer result of null is stored too and is not
     * computed again.
     */
    private var value: Any? = EMPTY

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value == EMPTY) {
            value = initializer(thisRef, property)
        }
        @Suppress("UNCHECKED_CAST")
        return value as V
    }

    private object EMPTY
}
