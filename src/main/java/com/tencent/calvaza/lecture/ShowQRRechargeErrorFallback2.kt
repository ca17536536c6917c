/*
 * Hands the error to doOnError if set and replaces the failed stream with an empty Observable.
 */
package com.tencent.calvaza.lecture

import rx.Observable
import rx.functions.Func1

class ShowQRRechargeErrorFallback2(val doOnError: ((Throwable) -> Unit)?): Func1<Throwable, Observable<*>> {
    override fun call(e: Throwable): Observable<*> {
        doOnError?.invoke(e)
        return Observable.empty<Any>()
    }
}
