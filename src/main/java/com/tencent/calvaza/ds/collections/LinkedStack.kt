/*
 * A LIFO stack over an immutable LinkedNode chain. offer pushes a new head that points at the old
 * head. poll and top read the head and return null when the stack is empty.
 */
package com.tencent.calvaza.ds.collections

class LinkedStack<E>: Stack<E> {
    override fun clear(){
        headerNode = null
    }

    override fun isEmpty(): Boolean {
        return headerNode == null
    }

    override fun offer(element: E) {
        LinkedNode(element, headerNode).run {
            headerNode = this
        }
    }

    override fun poll(): E? {
        return headerNode?.run {
            headerNode = linked
            value
        }
    }

    /**
     * Lists elements from top to bottom, each followed by a comma; pushing 1 then 2 gives
     * LinkedStack(2,1,).
     */
    override fun toString(): String = buildString {
        append("LinkedStack(")
        var headerNode = this@LinkedStack.headerNode
        while (headerNode != null){
            append(headerNode.value?.toString())
            append(",")
            headerNode = headerNode.linked
        }
        append(")")
    }

    override fun top(): E? {
        return headerNode?.value
    }

    private var headerNode: LinkedNode<E>? = null
}
