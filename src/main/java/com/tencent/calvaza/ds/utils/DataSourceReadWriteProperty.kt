/*
 * Adds a setValue operator to the read-only delegate contract for var properties.
 */
package com.tencent.calvaza.ds.utils

import kotlin.reflect.KProperty

interface DataSourceReadWriteProperty<in T, W> : DataSourceReadOnlyProperty<T, W> {
    operator fun setValue(thisRef: T, property: KProperty<*>, value: W)
}
