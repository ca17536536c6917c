/*
 * Replaces a failing stream with an empty one, first invoking the optional error callback with the
 * throwable.
 */
package com.tencent.calvaza.comic

import rx.Observable
import rx.functions.Func1

class InitReadingInfoErrorHandler<T, R>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    @Override
    override fun call(t: Throwable): Observable<out T> = run {
        doOnError?.invoke(t)
        Observable.empty()
    }
}
