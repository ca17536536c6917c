package com.tencent.calvaza.ds.collections

import java.util.NoSuchElementException

internal class LinkedNodeIterator<E>(private var node: LinkedNode<E>?) : Iterator<E> {
    override fun hasNext(): Boolean {
        return node != null
    }

    /**
     * Advances along linked and throws NoSuchElementException past the end.
     */
    override fun next(): E {
        val l = (node ?: throw NoSuchElementException())
        val v = l.value
        node = l.linked
        return v
    }
}
