/*
 * Error handler that hands the throwable to the optional doOnError callback. It then returns an
 * empty observable, so the stream completes without an error.
 */
package com.tencent.calvaza.pay.model

import rx.Observable
import rx.functions.Func1

internal class PayServiceNoCostObtainBook2SimpleSubscribe1<T, R> (private val doOnError: ((Throwable) -> Unit)?):
    Func1<Throwable, Observable<out T>> {
    override fun call(throwable: Throwable?): Observable<out T> {
        doOnError?.let { it(throwable!!) }

        return Observable.empty()
    }
}
