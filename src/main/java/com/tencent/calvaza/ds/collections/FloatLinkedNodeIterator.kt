/*
 * Walks a FloatLinkedNode chain from the given node, yielding each value once, and throws
 * NoSuchElementException past the end.
 */
package com.tencent.calvaza.ds.collections

import java.util.NoSuchElementException

internal class FloatLinkedNodeIterator(private var node: FloatLinkedNode?) : Iterator<Float> {
    override fun hasNext(): Boolean {
        return node != null
    };

    override fun next(): Float {
        val l = (node ?: throw NoSuchElementException())
        val v = l.value
        node = l.linked
        return v
    };
}
