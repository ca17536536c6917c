package com.tencent.calvaza.lecture

import rx.Observable
import rx.functions.Func1

// Swallows the error of a background subscription, reporting it first when a handler is given
class BackgroundErrorResume<T, R>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    /**
     * Runs the optional handler first, then completes with no items, so the subscriber gets
     * onCompleted instead of onError.
     */
    override fun call(t: Throwable): Observable<out T> {
        doOnError?.invoke(t)
        return Observable.empty()
    }
}
