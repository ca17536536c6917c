/*
 * Lock-free LIFO stack made of a singly linked chain of ConcurrentNode hanging from an atomic top
 * reference; offer, poll and clear each retry compareAndSet on that reference until no other
 * thread has moved it in between.
 */
package com.tencent.calvaza.ds.collections

import kotlinx.atomicfu.atomic

class ConcurrentLinkedStack<E> : Stack<E> {
    private val topNode = atomic<ConcurrentNode<E>?>(null)

    override fun clear() {
        while (true) {
            val old = topNode.value
            if (topNode.compareAndSet(old, null)) break
        }
    }

    fun foreach(block: (E) -> Unit) {
        var node = topNode.value
        while (node != null) {
            block(node.element)
            node = node.next.value
        }
    }

    override fun isEmpty(): Boolean {
        return topNode.value == null
    }

    override fun offer(element: E) {
        val node = ConcurrentNode(element)
        while (true) {
            val oldTop = topNode.value
            // Points the new node at the top just read; if the top swap below fails, the loop
            // relinks it to the newer top.
            do {
                val newNext = oldTop
                val oldNext = node.next.value
            } while (!node.next.compareAndSet(oldNext, newNext))
            if (topNode.compareAndSet(oldTop, node)) {
                break
            }
        }
    }

    override fun poll(): E? {
        var top: ConcurrentNode<E>?
        while (true) {
            top = topNode.value
            if (top == null) return null
            val newTop = top.next
            // Succeeds only if no thread changed the top since it was read; otherwise it retries.
            if (topNode.compareAndSet(top, newTop.value)) {
                break
            }
        }
        return top?.element
    }

    override fun top(): E? {
        return topNode.value?.element
    }

}
