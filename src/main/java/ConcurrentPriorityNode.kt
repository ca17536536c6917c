/*
 * Singly linked node holding one element and an atomically replaceable next link.
 */
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic

class ConcurrentPriorityNode<E: Comparable<*>>(val element: E) {
    val nextNode: AtomicRef<ConcurrentPriorityNode<E>?> = atomic(null)
}
