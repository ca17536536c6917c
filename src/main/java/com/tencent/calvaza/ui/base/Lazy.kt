/*
 * Read-only delegate that runs its initializer, given the owner and the property, on the first
 * read and caches the result.
 */
package com.tencent.calvaza.ui.base

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class Lazy<T, out V>(private val initializer: T.(KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    private object EMPTY

    /**
     * A sentinel is used instead of null, so a null result is cached as well.
     */
    private var value: Any? = EMPTY

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value === EMPTY) value = initializer(thisRef, property)
        @Suppress("UNCHECKED_CAST")
        return value as V
    }
}
