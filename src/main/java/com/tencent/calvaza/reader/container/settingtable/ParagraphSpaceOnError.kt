/*
 * Used with onErrorResumeNext, it passes the error to an optional callback and then completes the
 * stream empty instead of failing.
 */
package com.tencent.calvaza.reader.container.settingtable

import rx.Observable
import rx.functions.Func1

internal class ParagraphSpaceOnError<T, R> (private val doOnError:((Throwable)->Unit)? = null): Func1<Throwable, Observable<out T>>{
    override fun call(t: Throwable): Observable<out T> {
        doOnError?.invoke(t)
        return Observable.empty()
    }
}
