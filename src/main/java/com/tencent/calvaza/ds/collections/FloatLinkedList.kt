/*
 * FIFO queue of floats on a singly linked chain. add appends at last, while peek and poll read
 * from first. size is kept in step so that toArray allocates exactly once.
 */
package com.tencent.calvaza.ds.collections

import java.util.NoSuchElementException

internal class FloatLinkedList: LinkedList<Float> {
    private var first: MutableFloatLinkedNode? = null
    private var last: MutableFloatLinkedNode? = null
    override var size: Int = 0
        private set

    override fun isEmpty(): Boolean {
        return first == null;
    }

    override fun iterator(): Iterator<Float> = FloatLinkedNodeIterator(first)

    fun toArray(): FloatArray {
        val result = FloatArray(size)
        var i = 0
        var node = first
        while (node != null) {
            result[i++] = node.value
            node = node.linked
        }
        return result
    }

    override fun add(element: Float) {
        val l = last
        val newNode = MutableFloatLinkedNode(element, null)
        last = newNode
        // The let yields non-null only when a previous last existed; otherwise the list was empty
        // and the new node also becomes first.
        val linked = l?.let {
            it.linked = newNode
        }

        if (linked == null) first = newNode
        size++
    }

    override fun peek(): Float {
        val l = first ?: throw NoSuchElementException()
        return l.value
    }

    override fun poll(): Float {
        val l = first ?: throw NoSuchElementException()
        val value = l.value
        first = l.linked
        // Clearing last after the only node is removed stops add from linking onto a detached
        // node.
        if (first == null) {
            last = null
        }
        size--
        return value
    }
}
