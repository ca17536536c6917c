/*
 * A node whose link can be rewritten; removeNext unlinks the following node and does nothing at
 * the end of the chain.
 */
package com.tencent.calvaza.ds.collections

class MutableIntLinkedNode(value: Int, linked: MutableIntLinkedNode?): IntLinkedNode(value, linked) {
    override var linked: MutableIntLinkedNode? = linked
    fun removeNext(){
        linked = linked?.linked
    }
}
