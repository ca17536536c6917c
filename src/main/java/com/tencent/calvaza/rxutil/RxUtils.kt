/*
 * Adds subscribeLast extensions that keep at most one live Subscription per (name, key) pair, so
 * subscribing again under a pair first unsubscribes the previous one. Overloads without a name use
 * the "Default" group. Missing onNext and onCompleted callbacks become no-ops, and a missing
 * onError uses RxJava's not-implemented error action. Subscriptions sit in a per-name Guava cache
 * and are invalidated when unsubscribed.
 */
package com.tencent.calvaza.rxutil

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache

import rx.Observable
import rx.Subscription
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Actions
import rx.internal.util.InternalObservableUtils

private const val DEFAULT_KEY = "Default"

/**
 * The loader creates an empty inner cache the first time a name is looked up, so getUnchecked
 * always yields one; no size or expiry limit is configured on either level.
 */
private val shares: LoadingCache<String, Cache<String, Subscription>> = CacheBuilder.newBuilder().build(
    object : CacheLoader<String, Cache<String, Subscription>>() {
        override fun load(key: String): Cache<String, Subscription> {
            return CacheBuilder.newBuilder().recordStats().build<String, Subscription>()
        }
    })

fun <T> Observable<T>.subscribeLast(key: String): Subscription {
    return subscribeLast(DEFAULT_KEY, key)
}

fun <T> Observable<T>.subscribeLast(name: String, key: String): Subscription {
    return subscribeLast(name, key, Actions.empty<T, Any, Any, Any, Any, Any, Any, Any, Any>(), InternalObservableUtils.ERROR_NOT_IMPLEMENTED, Actions.empty<Any, Any, Any, Any, Any, Any, Any, Any, Any>())
}

fun <T> Observable<T>.subscribeLast(key: String, onNext: Action1<in T>): Subscription {
    return subscribeLast(DEFAULT_KEY, key, onNext)
}

fun <T> Observable<T>.subscribeLast(name: String, key: String, onNext: Action1<in T>): Subscription {
    return subscribeLast(name, key, onNext, InternalObservableUtils.ERROR_NOT_IMPLEMENTED, Actions.empty<Any, Any, Any, Any, Any, Any, Any, Any, Any>())
}

fun <T> Observable<T>.subscribeLast(key: String, onNext: Action1<in T>, onError: Action1<Throwable>): Subscription {
    return subscribeLast(DEFAULT_KEY, key, onNext, onError)
}

fun <T> Observable<T>.subscribeLast(name: String, key: String, onNext: Action1<in T>, onError: Action1<Throwable>): Subscription {
    return subscribeLast(name, key, onNext, onError, Actions.empty<Any, Any, Any, Any, Any, Any, Any, Any, Any>())
}

fun <T> Observable<T>.subscribeLast(key: String, onNext: Action1<in T>, onError: Action1<Throwable>, onCompleted: Action0): Subscription {
    return subscribeLast(DEFAULT_KEY, key, onNext, onError, onCompleted)
}

fun <T> Observable<T>.subscribeLast(name: String, key: String, onNext: Action1<in T>, onError: Action1<Throwable>, onCompleted: Action0): Subscription {
    val cache = shares.getUnchecked(name)
    // Unsubscribing the old subscription runs its doOnUnsubscribe hook, which invalidates this key
    // before the new subscription is stored.
    cache.getIfPresent(key)?.let { it.unsubscribe() }
    val result = this.doOnUnsubscribe {
        cache.invalidate(key)
    }.subscribe(onNext, onError, onCompleted)
    // The put happens after the old hook has already fired, so that earlier invalidate cannot
    // remove this new entry.
    cache.put(key, result)
    return result
}
