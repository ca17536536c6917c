/*
 * Rx error-resume function that passes the throwable to the optional doOnError, then completes the
 * stream with an empty observable.
 */
package com.tencent.calvaza.lecture

import rx.Observable
import rx.functions.Func1

private class BookLecturePresenterSimpleBackgroundSubscribe<T, R> internal constructor(private val doOnError: ((exception: Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    override fun call(e: Throwable): Observable<out T> {
        doOnError?.invoke(e)
        return Observable.empty<T>()
    }
}
