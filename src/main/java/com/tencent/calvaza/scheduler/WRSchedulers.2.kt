package com.tencent.calvaza.scheduler

import rx.Observable
import rx.Subscription

/**
 * 在后台线程订阅，出错时吞掉错误直接走onCompleted
 */
fun <T> Observable<T>.noErrorBackgroundSubscribe(onNext: (T) -> Unit,
                                                 onCompleted: () -> Unit): Subscription =
        subscribeOn(WRSchedulers.background()).noErrorSubscribe(onNext, onCompleted)

/**
 * 在后台线程订阅，出错时吞掉错误
 */
fun <T> Observable<T>.noErrorBackgroundSubscribe(onNext: (T) -> Unit): Subscription =
        subscribeOn(WRSchedulers.background()).noErrorSubscribe(onNext, null)

/**
 * 出错时吞掉错误，直接走onCompleted
 */
fun <T> Observable<T>.noErrorSubscribe(onNext: (T) -> Unit): Subscription =
        noErrorSubscribe(onNext, {})

/**
 * 出错时吞掉错误，直接走onCompleted
 */
fun <T> Observable<T>.noErrorSubscribe(onNext: (T) -> Unit,
                                       onCompleted: (() -> Unit)? = null): Subscription =
        this.onErrorResumeNext { Observable.empty<T>() }.subscribe(onNext, {}, onCompleted ?: {})

/**
 * 在后台线程订阅，除了错误和完成不做任何处理
 */
fun <T> Observable<T>.simpleBackgroundSubscribe(doOnError: ((error: Throwable) -> Unit)? = null): Subscription =
        subscribeOn(WRSchedulers.background()).simpleSubscribe(doOnError)

/**
 * 除了错误和完成不做任何处理
 */
fun <T> Observable<T>.simpleSubscribe(doOnError: ((error: Throwable) -> Unit)? = null): Subscription =
        this.onErrorResumeNext {
            // The error goes only to doOnError. subscribe() is called without an onError handler,
            // so the error must never reach it.
            doOnError?.invoke(it)
            // Swapping in an empty Observable ends the stream as a normal completion, with no more
            // items.
            Observable.empty<T>()
        }.subscribe()
