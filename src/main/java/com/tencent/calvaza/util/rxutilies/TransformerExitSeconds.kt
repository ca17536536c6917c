/*
 * Shares one cached Observable per key for a fixed number of seconds, so callers within that
 * window reuse the first source's replayed results instead of running their own.
 */
package com.tencent.calvaza.util.rxutilies

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader

import java.util.concurrent.TimeUnit

import rx.Observable

class TransformerExitSeconds<T>(private val second: Int, private val key: String) : Observable.Transformer<T, T> {
    companion object {
        // One shared cache per expiry duration, keyed by seconds
        private val shares = CacheBuilder.newBuilder()
            .build(object : CacheLoader<Long, Cache<String, Observable<*>>>() {
                // Expiry counts from the put, not from reads: with second=30, calls at 0 s and 10
                // s share one Observable, and a call at 31 s stores a new one.
                override fun load(time: Long): Cache<String, Observable<*>> {
                    return CacheBuilder.newBuilder()
                        .expireAfterWrite(time, TimeUnit.SECONDS)
                        .recordStats()
                        .build()
                }
            })
    }

    private val shared = shares[second.toLong()]!!

    override fun call(source: Observable<T>): Observable<T> {
        @Suppress("UNCHECKED_CAST") val it =
            shared.getIfPresent(key) as? Observable<T> ?: source.cache().also {
                shared.put(key, it)
            }
        return it
    }
}
