/*
 * Turns a stream error into an empty completion, first handing the throwable to the optional
 * callback if one was given.
 */
package com.tencent.calvaza.comic

import rx.Observable
import rx.functions.Func1

class CheckAutoBuyErrorHandler<T, R>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    @Override
    override fun call(t: Throwable): Observable<out T> = run {
        doOnError?.invoke(t)
        Observable.empty()
    }
}
