/*
 * Subscribes RxJava observables with callbacks and returns each Subscription; also runs an action
 * on the main thread after delayMillis.
 */
package com.tencent.calvaza.util.action

import rx.Observable
import rx.Subscriber
import rx.Subscription

interface ObservableBindAction {
    fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit): Subscription
    fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit): Subscription
    fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>): Subscription
    fun runOnMainThread(action: () -> Unit, delayMillis: Long)
}
