package com.tencent.calvaza.ds.collections

/**
 * 链表时间复杂度:
 * 搜索/删除： O(n)
 * 头插： O(1)
 * 尾插： O(1) (需要一个尾节点指针)
 */
open class FloatLinkedNode(val value: Float, open val linked: FloatLinkedNode?) : Iterable<Float> {
    /**
     * Iterates from this node to the chain's end, including this value.
     */
    override fun iterator(): Iterator<Float> {
        return FloatLinkedNodeIterator(this)
    }
}
