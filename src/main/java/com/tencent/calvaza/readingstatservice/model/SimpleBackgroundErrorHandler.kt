/*
 * Turns an Rx stream error into a silent completion: the optional callback sees the throwable,
 * then an empty stream replaces the failed one.
 */
package com.tencent.calvaza.readingstatservice.model

import rx.Observable
import rx.functions.Func1

class SimpleBackgroundErrorHandler<T, R>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {

    override fun call(throwable: Throwable): Observable<out T> {
        doOnError?.invoke(throwable)
        return Observable.empty()
    }
}
