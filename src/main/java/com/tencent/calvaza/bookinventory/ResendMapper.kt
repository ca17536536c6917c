/*
 * Wraps a Func1 and casts its result to Observable; any other result throws ClassCastException.
 */
package com.tencent.calvaza.bookinventory

import rx.Observable
import rx.functions.Func1

internal class ResendMapper<T>(private val func1: Func1<T, *>) : Func1<T, Observable<*>> {
    override fun call(t: T): Observable<*> {
        return func1.call(t) as Observable<*>
    }
}
