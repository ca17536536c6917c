/*
 * Error handler that forwards the throwable to an optional callback and then completes the stream
 * empty.
 */
package com.tencent.calvaza.comic

import rx.Observable
import rx.functions.Func1

class OnPauseErrorHandler1<T, R>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    @Override
    override fun call(t: Throwable): Observable<out T> = run {
        doOnError?.invoke(t)
        Observable.empty()
    }
}
