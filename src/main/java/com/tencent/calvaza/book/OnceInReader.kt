package com.tencent.calvaza.book

import androidx.compose.runtime.internal.StabilityInferred

import moai.rx.TransformerShareTo

import rx.Observable

// operator to reuse a single Observable across many Subscribers
@StabilityInferred(parameters = 1)
internal class OnceInReader<K,T>(
    private val key:K
)
    : TransformerShareTo<T>("OnceInReader", key) {
    /**
     * On error the shared key is cleared, so a later subscription starts a fresh source.
     */
    override fun call(source: Observable<T>): Observable<T> {
        return super.call(source)
                .doOnError { e -> super.invalidateKey(key) }
    }
    // external invalidation is ignored; the key is only cleared on error or by invalidate()
    override fun invalidateKey(key: Any) {}
    /**
     * The only way for callers to clear this key.
     */
    fun invalidate() {
        super.invalidateKey(key)
    }
}
