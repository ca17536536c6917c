/*
 * Sends an error to the optional doOnError and then completes with an empty Observable instead of
 * failing.
 */
package com.tencent.calvaza.lecture

import rx.Observable
import rx.functions.Func1

class SwitchToLecturerErrorFallback(val doOnError: ((Throwable) -> Unit)?): Func1<Throwable, Observable<*>> {
    override fun call(e: Throwable): Observable<*> {
        doOnError?.invoke(e)
        return Observable.empty<Any>()
    }
}
