/*
 * Error-resume function that behaves the same as RenderLecturerSubscribeError: it calls doOnError
 * if one is set, then returns an empty stream.
 */
package com.tencent.calvaza.lecture

import rx.Observable
import rx.functions.Func1

class SimpleBackgroundSubscribeError<T>(private val doOnError: ((Throwable) -> Unit)?): Func1<Throwable, Observable<out T>> {
    override fun call(t: Throwable?): Observable<out T> {
        doOnError?.invoke(t!!)
        return Observable.empty()
    }

}
