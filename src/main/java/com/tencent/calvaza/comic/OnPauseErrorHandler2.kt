/*
 * Swallows a stream error: the optional callback gets the throwable, then an empty stream is
 * returned.
 */
package com.tencent.calvaza.comic

import rx.Observable
import rx.functions.Func1

class OnPauseErrorHandler2<T, R>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    @Override
    override fun call(t: Throwable): Observable<out T> = run {
        doOnError?.invoke(t)
        Observable.empty()
    }
}
