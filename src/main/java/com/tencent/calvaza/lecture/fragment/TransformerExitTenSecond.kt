package com.tencent.calvaza.lecture.fragment

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.tencent.calvaza.scheduler.WRSchedulers
import java.util.concurrent.TimeUnit
import rx.Observable

class TransformerExitTenSecond<T>(private val key: String): Observable.Transformer<T, T> {
    override fun call(source: Observable<T>): Observable<T> {
        // The first call for a key within ten seconds caches its source; later calls for that key
        // get the same replaying observable and their own source is ignored.
        // A key stands for one kind of request, so its cached observable has the caller's type.
        @Suppress("UNCHECKED_CAST")
        var cacheObservable = shared.getIfPresent(key) as Observable<T>?

        if (cacheObservable == null) {
            // cache() subscribes upstream once and replays its emissions to every later
            // subscriber.
            cacheObservable = source.cache()
            shared.put(key, cacheObservable)
            return cacheObservable.subscribeOn(WRSchedulers.background())
        }

        return cacheObservable
    }

    companion object {
        // Shared observables per key, dropped ten seconds after being stored
        private val shared: Cache<String, Observable<*>> = CacheBuilder.newBuilder().expireAfterWrite(10, TimeUnit.SECONDS).build<String, Observable<*>>()
    }
}
