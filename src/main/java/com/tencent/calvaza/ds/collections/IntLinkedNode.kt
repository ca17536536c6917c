/*
 * Iterating a node yields its value, then each value reached through linked.
 */
package com.tencent.calvaza.ds.collections

open class IntLinkedNode(val value: Int, open val linked: IntLinkedNode?): Iterable<Int> {
    override fun iterator(): Iterator<Int> {
        return IntLinkedNodeIterator(this)
    }
}
