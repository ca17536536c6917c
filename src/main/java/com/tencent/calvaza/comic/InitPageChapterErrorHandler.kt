/*
 * Error fallback for a stream: an optional callback sees the throwable, then the stream completes
 * with no items.
 */
package com.tencent.calvaza.comic

import rx.Observable
import rx.functions.Func1

class InitPageChapterErrorHandler<T, R>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    @Override
    override fun call(t: Throwable): Observable<out T> = run {
        doOnError?.invoke(t)
        Observable.empty()
    }
}
