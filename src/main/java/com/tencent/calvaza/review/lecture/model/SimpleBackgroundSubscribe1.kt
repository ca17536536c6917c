/*
 * Error handler that passes the throwable to an optional callback and then resumes with an empty
 * stream, so a failure ends the sequence without an error signal.
 */
package com.tencent.calvaza.review.lecture.model

import rx.Observable
import rx.functions.Func1

class SimpleBackgroundSubscribe1<T>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    override fun call(e: Throwable?): Observable<out T> {
        e?.let { doOnError?.invoke(it) }
        return Observable.empty()
    }
}
