/*
 * Provides an RxJava 1 Func1 for onErrorResumeNext that hands the error to an optional callback,
 * then swaps the failed stream for an empty Observable, so subscribers see a normal completion
 * instead of an error.
 */
package com.tencent.calvaza

import rx.Observable
import rx.functions.Func1

/**
 * onErrorResumeNext 的错误处理：先交给 doOnError，再返回空的 Observable
 */
class ModuleInitializerSubscribeOnError<T, R> (private val doOnError: ((error: Throwable) -> Unit)?) : Func1<Throwable, Observable<out R>> {
    /**
     * A null throwable skips the callback but still yields an empty Observable.
     */
    override fun call(t: Throwable?): Observable<out R> {
        if (t != null) {
            doOnError?.invoke(t)
        }
        return Observable.empty<R>()
    }
}
