/*
 * Passes the throwable to the optional callback, then replaces the error with an empty Observable,
 * so the stream completes without items.
 */
package com.tencent.calvaza.review.lecture.model

import rx.Observable
import rx.functions.Func1

/**
 * 保存讲座阅读进度失败的错误处理：忽略这个错误，不做重试
 */
class LectureRecordErrorHandler<T, R>(private val doOnError: ((Throwable) -> Unit)?): Func1<Throwable, Observable<out T>> {
    override fun call(t: Throwable): Observable<out T> {
        doOnError?.invoke(t)
        return Observable.empty()
    }
}
