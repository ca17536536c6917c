/*
 * Exposes a Kotlin string iterator, or any string iterable, as React Native's key-set iterator by
 * forwarding hasNextKey and nextKey.
 */
package com.tencent.calvaza.ds.rn

import com.facebook.react.bridge.ReadableMapKeySetIterator

class JavaBasedRnKeySetIterator(
    private val iterator: Iterator<String>
) : ReadableMapKeySetIterator {
    override fun hasNextKey(): Boolean {
        return iterator.hasNext()
    }

    override fun nextKey(): String {
        return iterator.next()
    }

    constructor(iterable: Iterable<String>) : this(iterable.iterator())
}
