/*
 * A node whose link can be rewritten; removeNext unlinks the following node and does nothing at
 * the end of the chain.
 */
package com.tencent.calvaza.ds.collections

class MutableLinkedNode<E>(value: E, linked: MutableLinkedNode<E>?): LinkedNode<E>(value, linked) {
    override var linked: MutableLinkedNode<E>? = linked
    fun removeNext(){
        linked = linked?.linked
    }
}
