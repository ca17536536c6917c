package com.tencent.calvaza.ds.collections

/**
 * Iteration starts at this node and follows linked until null.
 */
open class LinkedNode<E>(
    val value: E, open val linked: LinkedNode<E>?
): Iterable<E> {
    override fun iterator(): Iterator<E> {
        return LinkedNodeIterator(this)
    }
}
