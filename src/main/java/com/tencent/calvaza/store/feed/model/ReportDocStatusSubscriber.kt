/*
 * Error-resume function for RxJava: runs the optional callback with the failure, then ends the
 * stream with no items.
 */
package com.tencent.calvaza.store.feed.model

import rx.Observable
import rx.functions.Func1

class ReportDocStatusSubscriber<T, R>(private val doOnError: ((Throwable) -> Unit)?):
    Func1<Throwable, Observable<out T?>?> {
    override fun call(e: Throwable): Observable<out T?> {
        doOnError?.invoke(e)
        return Observable.empty()
    }
}
