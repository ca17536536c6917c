/*
 * Shares one cache()d Observable per name through a static map. Non-boss calls reuse any stored
 * entry, while boss calls reuse only a boss-created one and otherwise replace it. Any subscriber's
 * unsubscribe removes the name.
 */
package com.tencent.calvaza.rxutil

import java.util.HashMap

import rx.Observable

class TransformerBossShareTo<T>(val name: String, val boss: Boolean) : Observable.Transformer<T, T> {

    companion object {
        val sharesMap : HashMap<String, Pair<Boolean, Observable<*>>> = HashMap()
    }

    override fun call(source: Observable<T>): Observable<T> {
        sharesMap[name]?.apply {
            if (first || !boss) {
                @Suppress("UNCHECKED_CAST")
                return second as Observable<T>
            }
        }
        val observable = source.cache().doOnUnsubscribe {
            sharesMap.remove(name)
        }
        sharesMap[name] = (boss to observable)
        return observable
    }

}
