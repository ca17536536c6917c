/*
 * Swallows an Rx error for onErrorResumeNext: hands it to the optional callback, then finishes the
 * stream empty, emitting nothing.
 */
package com.tencent.calvaza.home.storyFeed.model

import rx.Observable
import rx.functions.Func1

class SimpleBackgroundErrorHandler<T>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    override fun call(t: Throwable?): Observable<out T> {
        doOnError?.invoke(t!!)
        return Observable.empty()
    }
}
