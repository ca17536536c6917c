/*
 * Declares how a host subscribes RxJava 1 observables: with an onNext callback, with onNext and
 * onError, or with a full Subscriber, each returning the Subscription, plus optionally delayed
 * main-thread posting.
 */
package com.tencent.calvaza.fragment.base

import rx.Observable
import rx.Subscriber
import rx.Subscription

interface ObservableBindAction {
    fun runOnMainThread(r: () -> Unit, delayMillis: Long = 0L)
    fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit): Subscription
    fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit, onError: (throwable: Throwable) -> Unit): Subscription
    fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>): Subscription
}
