/*
 * Error-resume function that reports the throwable to doOnError when one is set, then ends the
 * stream empty instead of failing.
 */
package com.tencent.calvaza.lecture

import rx.Observable
import rx.functions.Func1

private class BookLecturePresenterSimpleSubscribe<T, R> internal constructor(private val doOnError: ((exception: Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    override fun call(e: Throwable): Observable<out T> {
        doOnError?.invoke(e)
        return Observable.empty<T>()
    }
}
