/*
 * Queue-style contract; the OrNull defaults return null for an empty list instead of calling peek
 * or poll.
 */
package com.tencent.calvaza.ds.collections

interface LinkedList<E>: Iterable<E> {
    val size:Int
    fun isEmpty(): Boolean
    fun add(element: E)
    fun peek(): E
    fun poll(): E
    fun peekOrNull(): E? = if(isEmpty()) null else peek()
    fun pollOrNull(): E? = if(isEmpty()) null else poll()
}
