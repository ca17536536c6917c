/*
 * Returns the list item at a Long index after narrowing it with toInt.
 */
package com.tencent.calvaza.bookinventory

import rx.functions.Func1

internal class ResendItemAt<T> constructor(private val list: List<T>) : Func1<Long, T> {
    override fun call(index: Long): T {
        return list[index.toInt()]
    }
}
