package com.tencent.calvaza.lecture.fragment

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.tencent.calvaza.scheduler.WRSchedulers
import java.util.concurrent.TimeUnit
import rx.Observable

class TransformerExitTenSecond(private val key: String): Observable.Transformer<Boolean, Boolean> {
    override fun call(source: Observable<Boolean>): Observable<Boolean> {
        // The first call for a key within ten seconds caches its source; later calls for that key
        // get the same replaying observable and their own source is ignored.
        var cacheObservable = shared.getIfPresent(key)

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
        private val shared: Cache<String, Observable<Boolean>> = CacheBuilder.newBuilder().expireAfterWrite(10, TimeUnit.SECONDS).build<String, Observable<Boolean>>()
    }
}
