/*
 * Passes each error to the optional callback, then returns an empty stream so the subscriber
 * completes instead of failing.
 */
package com.tencent.calvaza.ds.fragment

import rx.Observable
import rx.functions.Func1

class SimpleBackgroundErrorHandler<T, R> (private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    override fun call(it: Throwable): Observable<out T> {
        doOnError?.invoke(it)
        return Observable.empty()
    }
}
