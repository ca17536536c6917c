/*
 * Ignores the Throwable and returns an empty Observable, which completes without emitting.
 */
package com.tencent.calvaza.chat.model

import rx.Observable
import rx.functions.Func1

internal class MarkReadErrorHandler<T> : Func1<Throwable, Observable<out T>> {
    override fun call(e: Throwable): Observable<out T> {
        return Observable.empty()
    }

}
