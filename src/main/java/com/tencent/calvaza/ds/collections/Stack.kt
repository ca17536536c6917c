/*
 * LIFO contract in which poll and top return null instead of throwing.
 */
package com.tencent.calvaza.ds.collections

interface Stack<E> {
    fun clear()
    fun poll():E?
    fun offer(element:E)
    fun isEmpty():Boolean
    fun top():E?
}
