/*
 * A generic first-in, first-out linked list built on MutableLinkedNode. add appends after last,
 * peek and poll read at first, and size counts the nodes.
 */
package com.tencent.calvaza.ds.collections

class NodeLinkedList<E>: LinkedList<E> {
    override fun add(element: E) {
        val node = MutableLinkedNode(element, null)
        // With no last node the list is empty, so the new node also becomes first.
        last?.let { it.linked = node } ?: run {
            first = node
        }
        last = node
        size++
    }

    override var size = 0
        private set

    override fun isEmpty(): Boolean {
        return first == null
    }

    override fun iterator(): Iterator<E> {
        return LinkedNodeIterator(first)
    }

    override fun peek(): E {
        return first?.value ?: throw NoSuchElementException()
    }

    override fun poll(): E {
        first?.apply {
            val value = this.value
            first = this.linked
            // Removing the final node clears last, so the next add starts again from first.
            if (first == null){
                last = null
            }
            size--
            return value
        } ?: throw NoSuchElementException()
    }

    private var first:MutableLinkedNode<E>? = null
    private var last:MutableLinkedNode<E>? = null
}
