/*
 * Walks an IntLinkedNode chain one step per next call and ends when the held node becomes null, so
 * a null start gives an empty iteration.
 */
package com.tencent.calvaza.ds.collections

class IntLinkedNodeIterator(node: IntLinkedNode?): Iterator<Int>{
    override fun hasNext(): Boolean {
        return node != null
    }

    override fun next(): Int {
        node?.also {
            val value = it.value
            node = it.linked
            return value
        } ?: throw NoSuchElementException()
    }

    private var node = node
}
