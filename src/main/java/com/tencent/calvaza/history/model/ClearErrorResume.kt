/*
 * Error fallback for clearing history: passes the failure to an optional handler and ends the
 * stream without emitting anything.
 */
package com.tencent.calvaza.history.model

import rx.Observable
import rx.functions.Func1

/**
 * 清空阅读历史记录过程中出错了，交给 doOnError 处理并且返回空的Observable
 * */
internal class ClearErrorResume<T>(
        private val doOnError: ((Throwable) -> Unit)?
) : Func1<Throwable, rx.Observable<out T>> {

    override fun call(e: Throwable): rx.Observable<out T> {
        // A null handler skips reporting, but the error is still dropped.
        doOnError?.invoke(e)
        return Observable.empty()
    }
}
