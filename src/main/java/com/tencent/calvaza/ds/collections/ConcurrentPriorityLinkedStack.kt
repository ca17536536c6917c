/*
 * Keeps one ConcurrentLinkedStack per priority, in the order given by sorting the priorities with
 * the comparator. An element goes to the stack whose priority compares equal to it. poll and top
 * scan stacks from the first sorted priority onward, so earlier priorities win over later ones.
 * The set of priorities is fixed at construction.
 */
package com.tencent.calvaza.ds.collections

import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.utils.PlatformUtils

/**
 * 具有优先级的无锁栈
 * priorities表示以那种顺序获取top值
 * 这个栈的成员在初始化过程即固定
 *
 */
class ConcurrentPriorityLinkedStack<E>(priorities: List<E>,
                                       private val comparator: Comparator<E>,
                                       private val offerCallback: ((Int) -> Unit)? = null
): Stack<E> {
    private val stacks: List<ConcurrentLinkedStack<E>>
    private val priorities: List<E>

    init {
        stacks = List(priorities.size) {
            ConcurrentLinkedStack()
        }
        PlatformUtils.freezeSelf(stacks)

        if (priorities.isEmpty()) {
            throw DataSourceException(10002, "priorities cannot be empty")
        }
        this.priorities = priorities.sortedWith(comparator)
        PlatformUtils.freezeSelf(this.priorities)
    }

    override fun clear() {
        stacks.forEach { it.clear() }
    }

    override fun isEmpty(): Boolean {
        stacks.forEach {
            if (!it.isEmpty()) {
                return false
            }
        }
        return true
    }

    override fun offer(element: E) {
        // Example with natural order and priorities [3, 1, 2]: the sorted list is [1, 2, 3], so an
        // element equal to 2 lands in stacks[1].
        val index = priorities.binarySearch(element, comparator)
        if (index < 0) {
            throw DataSourceException(10002, "no such priority with this element $element")
        }
        offerAtIndex(index, element)
    }

    fun offerAtIndex(index: Int, element: E) {
        stacks[index].offer(element)
        // The callback runs after the push and receives the stack index.
        this.offerCallback?.invoke(index)
    }

    override fun poll(): E? {
        stacks.forEach {
            val value = it.poll()
            if (value != null) {
                return value
            }
        }
        return null
    }

    fun pollAtIndex(index: Int): E? {
        return stacks[index].poll()
    }

    fun pollOffset(offset: Int): E? {
        // Stacks before offset are skipped entirely.
        for (i in offset until stacks.size) {
            val value = stacks[i].poll()
            if (value != null) {
                return value
            }
        }
        return null
    }

    override fun top(): E? {
        stacks.forEach {
            val value = it.top()
            if (value != null) {
                return value
            }
        }
        return null
    }

}
