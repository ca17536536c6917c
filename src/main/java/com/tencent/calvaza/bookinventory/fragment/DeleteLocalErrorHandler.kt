/*
 * Rx error function that behaves like CollectErrorHandler: it calls the optional doOnError with
 * the throwable, then returns an empty Observable.
 */
package com.tencent.calvaza.bookinventory.fragment

import rx.Observable
import rx.functions.Func1

internal class DeleteLocalErrorHandler<T, R>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    override fun call(throwable: Throwable): Observable<out T> {
        if (doOnError != null) {
            doOnError.invoke(throwable)
        }
        return Observable.empty()
    }
}
