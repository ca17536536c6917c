/*
 * Hands the error to the nullable callback if set, then completes the stream empty instead of
 * failing.
 */
package com.tencent.calvaza.officialarticle.fragment

import rx.Observable
import rx.functions.Func1

internal class LoadArticleListErrorHandler(private val doOnError: ((Throwable) -> Unit)?): Func1<Throwable, Observable<Unit>> {
    override fun call(e: Throwable): Observable<Unit> {
        doOnError?.invoke(e)
        return Observable.empty()
    }
}
