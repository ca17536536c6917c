/*
 * A node whose link can be rewritten; removeNext unlinks the following node and does nothing at
 * the end of the chain.
 */
package com.tencent.calvaza.ds.collections

class MutableFloatLinkedNode(value: Float, linked: MutableFloatLinkedNode?): FloatLinkedNode(value, linked) {
    override var linked: MutableFloatLinkedNode? = linked
    fun removeNext(){
        linked = linked?.linked
    }
}
