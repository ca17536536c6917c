/*
 * Keeps elements in a lock-free singly linked list sorted from largest to smallest, so poll, which
 * unlinks the head, returns the greatest. Each change reads a link and commits with compareAndSet,
 * starting over when another thread changed it first.
 */
import kotlinx.atomicfu.atomic

class ConcurrentPriorityQueue<E: Comparable<E>> : PriorityQueue<E> {

    private var head = atomic<ConcurrentPriorityNode<E>?>(null)

    override fun insert(element: E) {
        outer@ while (true) {
            val value = head.value
            if (value == null) {
                // On an empty list the new node becomes the head; if another thread set the head
                // first, the loop starts again.
                if (head.compareAndSet(null, ConcurrentPriorityNode(element)))
                    return
            } else {
                var prevNode: ConcurrentPriorityNode<E> = value
                var node: ConcurrentPriorityNode<E> = value
                // walk past every node whose element is greater than the new one
                while (node.element > element) {
                    val next = node.nextNode.value
                    // Every element passed is greater, so the new one is appended at the tail.
                    if (next == null) {
                        if (node.nextNode.compareAndSet(null, ConcurrentPriorityNode(element)))
                            return
                        // the tail changed concurrently, start over from the head
                        continue@outer
                    }
                    prevNode = node
                    node = next
                }
                // The new node goes before the first element not greater than it, so equal
                // elements land ahead of older ones: inserting 5 into 7,5,3 gives 7,5,5,3 with the
                // new 5 second.
                val newNode = ConcurrentPriorityNode(element)
                newNode.nextNode.value = node
                // The walk never advanced, so the new node replaces the head.
                if (prevNode == node) {
                    if (head.compareAndSet(node, newNode))
                        return
                } else {
                    if (prevNode.nextNode.compareAndSet(node, newNode))
                        return
                }
            }
        }
    }

    override fun isEmpty(): Boolean {
        return head.value == null
    }

    /**
     * Swings the head to its successor and returns the removed element, or null when empty.
     */
    override fun poll(): E? {
        var node: ConcurrentPriorityNode<E>?
        while (true) {
            head.value.also {
                if (it == null) {
                    return null
                } else {
                    node = it
                    it.nextNode.value.also { nextNode ->
                        if (head.compareAndSet(node, nextNode)) {
                            return node?.element
                        }
                    }
                }
            }
        }
    }

    override fun clear() {
        while (true) {
            var node: ConcurrentPriorityNode<E>?
            head.value.also { node = it }
            if (head.compareAndSet(node, null))
                return
        }
    }

    override fun toString(): String {
        var str = StringBuilder("[")
        var n = head
        // Each element is followed by a comma, so 7,5,3 prints as [7,5,3,] and an empty queue as
        // [].
        while (n.value?.element != null) {
            str.append(n.value?.element.toString())
                str.append(",")
            n = n.value!!.nextNode
        }
        return str.append("]").toString()
    }
}
