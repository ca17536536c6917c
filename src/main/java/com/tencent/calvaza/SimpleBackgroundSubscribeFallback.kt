/*
 * Fallback for onErrorResumeNext that hands the error to the optional doOnError callback, then
 * completes with an empty Observable.
 */
package com.tencent.calvaza

import rx.Observable
import rx.functions.Func1

class SimpleBackgroundSubscribeFallback<T, R>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    override fun call(t: Throwable): Observable<out T> {
        doOnError?.invoke(t)
        return Observable.empty()
    }
}
