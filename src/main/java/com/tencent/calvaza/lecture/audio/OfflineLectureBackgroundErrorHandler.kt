/*
 * Sends the throwable to the optional callback, then completes empty so subscribers see no error.
 */
package com.tencent.calvaza.lecture.audio

import rx.Observable
import rx.functions.Func1

class OfflineLectureBackgroundErrorHandler<T, R>(val doOnError: ((Throwable) -> Unit)?): Func1<Throwable, Observable<out T>> {
    override fun call(throwable: Throwable): Observable<out T> {
        doOnError?.invoke(throwable)
        return Observable.empty()
    }
}
