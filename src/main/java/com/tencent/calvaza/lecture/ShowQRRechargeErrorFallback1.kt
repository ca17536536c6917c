/*
 * Passes an error to the optional doOnError, then completes with an empty Observable, ending the
 * stream without error.
 */
package com.tencent.calvaza.lecture

import rx.Observable
import rx.functions.Func1

class ShowQRRechargeErrorFallback1(val doOnError: ((Throwable) -> Unit)?): Func1<Throwable, Observable<*>> {
    override fun call(e: Throwable): Observable<*> {
        doOnError?.invoke(e)
        return Observable.empty<Any>()
    }
}
