/*
 * A read-only Set of exactly one element, possibly null, that compares and hashes like any other
 * one-element Set, so it can be mixed with standard sets.
 */
package com.tencent.calvaza.ds.collections

/**
 * 只有一个元素的只读Set
 */
class Singleton<E>(val element: E) : Set<E> {
    override val size: Int = 1

    override fun isEmpty(): Boolean = false

    override fun contains(element: E): Boolean = this.element == element

    /**
     * True when every element equals the one held; an empty collection always passes.
     */
    override fun containsAll(elements: Collection<E>): Boolean = elements.all { it == element }

    /**
     * Each iterator yields the element once; a second call to next throws.
     */
    override fun iterator(): Iterator<E> = object : Iterator<E> {
        private var hasNext = true
        override fun hasNext(): Boolean = hasNext
        override fun next(): E {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
            return element
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Set<*>) return false
        // Equal to any Set that holds only this element, whatever its class, as the Set contract
        // asks.
        return other.size == 1 && other.contains(element)
    }

    /**
     * Follows the Set rule of summed element hashes, so setOf(x) gives the same value; a null
     * element counts as 0.
     */
    override fun hashCode(): Int = element?.hashCode() ?: 0

    override fun toString(): String = "[$element]"

    companion object {
        fun <E> toSingleton(element: E): Singleton<E> = Singleton(element)

        @JvmName("asSingleton")
        fun <E> E.toSingleton(): Singleton<E> = Singleton(this)
    }
}
