/*
 * A generic chain node that can be iterated from itself onward, paired with the iterator that
 * follows linked until it reaches null.
 */
package com.tencent.calvaza.ds.collections

open class LinkedNode<E>(
    val value: E, open val linked: LinkedNode<E>?
): Iterable<E> {
    override fun iterator(): Iterator<E> {
        return LinkedNodeIterator(this)
    }
}

/**
 * next throws NoSuchElementException once the chain is used up, so callers check hasNext first.
 */
internal class LinkedNodeIterator<E>(private var node: LinkedNode<E>?) : Iterator<E> {
    override fun hasNext(): Boolean {
        return node != null
    }

    override fun next(): E {
        val l = (node ?: throw java.util.NoSuchElementException())
        val v = l.value
        node = l.linked
        return v
    }
}
