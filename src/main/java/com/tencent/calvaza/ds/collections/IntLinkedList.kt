/*
 * Keeps Int values in first-in, first-out order on a chain of MutableIntLinkedNode: add appends
 * after last, and peek and poll read at first. The fields first and last are shared by every
 * method and are both null exactly when the list is empty. size is counted alongside so toArray
 * can allocate the array before walking the chain.
 */
package com.tencent.calvaza.ds.collections

class IntLinkedList: LinkedList<Int> {

    override var size = 0
        private set

    override fun isEmpty(): Boolean {
        return first == null
    }

    override fun iterator(): Iterator<Int> {
        return IntLinkedNodeIterator(first)
    }

    fun toArray():IntArray{
        val list = IntArray(size)
        var temp = first
        var i = 0
        while (temp != null) {
            list[i] = temp.value
            temp = temp.linked
            i++
        }
        return list
    }

    override fun add(element: Int) {
        val node = MutableIntLinkedNode(element, null)
        // With no last node the list is empty, so the new node also becomes first.
        last?.let { it.linked = node } ?: run {
            first = node
        }
        last = node
        size++
    }

    override fun peek(): Int {
        first?.also {
            return it.value
        } ?: throw NoSuchElementException()
    }

    override fun poll(): Int {
        first?.also {
            val value = it.value
            first = it.linked
            // Removing the only node must also clear last, or a later add would link onto the
            // removed node.
            if (null == first){
                last = null
            }
            size--
            return value
        } ?: throw NoSuchElementException()
    }

    private var first: MutableIntLinkedNode? = null
    private var last: MutableIntLinkedNode? = null
}
