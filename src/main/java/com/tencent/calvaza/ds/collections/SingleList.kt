/*
 * A read-only one-element List; AbstractList builds iteration, equality and hashing from the size
 * and get given here.
 */
package com.tencent.calvaza.ds.collections

/**
 * 只有一个元素的只读List
 */
class SingleList<E>(val element: E) : AbstractList<E>(), RandomAccess {
    override val size: Int = 1

    override fun get(index: Int): E {
        if (index != 0) throw IndexOutOfBoundsException("Index: $index, Size: 1")
        return element
    }

    override fun contains(element: E): Boolean = this.element == element

    companion object {
        fun <E> toSingleList(element: E): SingleList<E> = SingleList(element)

        /**
         * Renamed on the JVM because this extension would otherwise have the same signature as
         * toSingleList(element) in the companion.
         */
        @JvmName("asSingleList")
        fun <E> E.toSingleList(): SingleList<E> = SingleList(this)
    }
}
