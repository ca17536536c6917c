/*
 * Delegate contract for read-only properties, matching Kotlin's getValue operator signature.
 */
package com.tencent.calvaza.ds.utils

import kotlin.reflect.KProperty

interface DataSourceReadOnlyProperty<in T, out R> {
    operator fun getValue(thisRef: T, property: KProperty<*>): R
}
