/*
 * Runs Rx observables one after another by key. Each call caches its source. If other observables
 * are already queued, the call chains the new one behind the most recently queued one through
 * flatMap. Both companion collections are shared by every instance, and unsubscribing removes the
 * queue entry and the key.
 */
package com.tencent.calvaza.util.rxutilies

import java.util.HashMap
import java.util.concurrent.ConcurrentLinkedQueue
import rx.Observable

class TransformerQueue<T>(val key: String) : Observable.Transformer<T, T> {
    companion object {
        val keySets = HashMap<String, Observable<*>>()
        val queue = ConcurrentLinkedQueue<Observable<*>>()
    }

    @Synchronized
    override fun call(obs: Observable<T>): Observable<T> {
        if (keySets.containsKey(key)) {
            // A key that is already present returns the stored cached observable, without the
            // chaining or the unsubscribe cleanup added below.
            return keySets[key] as Observable<T>
        }
        val observable = obs.cache()
        val result: Observable<T>

        if (queue.isEmpty()) {
            queue.offer(observable)
            keySets[key] = observable
            result = observable
        } else {
            // run only after the last queued observable has emitted
            result = queue.last().flatMap { observable }
            queue.offer(observable)
            keySets[key] = observable

        }
        return result.doOnUnsubscribe {
            synchronized(this@TransformerQueue) {
                queue.remove(observable)
                keySets.remove(key)
            }
        }
    }
}
