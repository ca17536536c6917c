/*
 * RxJava 1 error mapper that reports the throwable to the optional callback, then ends the stream
 * quietly with an empty Observable.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import rx.Observable
import rx.functions.Func1

class LectureErrorFunc<T, R>(val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    override fun call(throwable: Throwable?): Observable<out T> {
        doOnError?.invoke(throwable!!)
        return Observable.empty()
    }
}
