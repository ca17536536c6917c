/*
 * Turns any error into a single Unit emission, so a failed login check still lets the stream reach
 * its subscriber.
 */
package com.tencent.calvaza.membership.fragment

import rx.Observable
import rx.functions.Func1

internal object AutoSeriesErrorFallback: Func1<Throwable, Observable<out Unit>> {
    override fun call(throwable: Throwable): Observable<out Unit> = Observable.just(Unit)
}
