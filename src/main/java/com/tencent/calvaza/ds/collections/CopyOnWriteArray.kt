/*
 * Thread-safe growable array of AtomicNode slots behind one atomic array reference. push fills the
 * first empty slot by compareAndSet; only when every slot is full does it build a doubled array
 * that reuses the old nodes and swap it in. Reads take a snapshot of the array and skip null
 * slots. An index stays tied to its node, because arrays only grow and nodes carry over.
 */
package com.tencent.calvaza.ds.collections

import kotlinx.atomicfu.atomic

/**
 * 线程安全的数组实现
 * 精简操作: 添加 / 遍历 / 清理
 *
 */
class CopyOnWriteArray<E : Any>(capability: Int = DEFAULT_CAPABILITY) {

    companion object {
        const val DEFAULT_CAPABILITY = 16
    }

    private val valueArrayRef = atomic(Array(capability) {
        AtomicNode<E>()
    })

    fun clean() {
        // Empties every slot but keeps the current array length.
        val valueArray = valueArrayRef.value
        valueArray.forEach {
            it.valueRef.value = null
        }
    }

    fun find(block: (E) -> Boolean): E? {
        val valueArray = valueArrayRef.value
        valueArray.forEach {
            val v = it.valueRef.value
            if (v != null && block(v)) {
                return v
            }
        }
        return null
    }

    fun findIndex(element: E): Int? {
        val valueArray = valueArrayRef.value
        valueArray.forEachIndexed { index, atomicNode ->
            if (atomicNode.valueRef.value == element) {
                return index
            }
        }
        return null
    }

    fun foreach(block: (E) -> Unit) {
        val valueArray = valueArrayRef.value
        valueArray.forEach {
            val v = it.valueRef.value
            if (v != null) {
                block(v)
            }
        }
    }

    /**
     * 顺序保证
     */
    fun foreachIndexed(block: (Int, E) -> Unit) {
        val valueArray = valueArrayRef.value
        valueArray.forEachIndexed { index, it ->
            val v = it.valueRef.value
            if (v != null) {
                block(index, v)
            }
        }
    }

    fun pop(index: Int): E? {
        val valueArray = valueArrayRef.value
        if (index >= valueArray.size) {
            return null
        }
        val atomicNode = valueArray[index]
        // An empty slot, or an index past the end, gives null.
        val oldValue = atomicNode.valueRef.value ?: return null
        atomicNode.valueRef.compareAndSet(oldValue, null)
        return oldValue
    }

    /** Adds [value] (as push). */
    operator fun plusAssign(value: E) {
        push(value)
    }

    /** Empties the first slot holding [value], if any. */
    operator fun minusAssign(value: E) {
        findIndex(value)?.let { pop(it) }
    }

    fun push(value: E): Int {
        while (true) {
            val valueArray = valueArrayRef.value
            valueArray.forEachIndexed { index, it ->
                if (it.valueRef.compareAndSet(null, value)) {
                    return index
                }
            }
            // Example: when all 16 slots are full, a 32-slot array keeps the same 16 nodes and the
            // value goes into index 16, which is returned if the swap succeeds.
            val newArray = Array(valueArray.size * 2) {
                if (it < valueArray.size) {
                    valueArray[it]
                } else {
                    AtomicNode<E>()
                }
            }.also { a ->
                a[valueArray.size].valueRef.value = value
            }
            // If another thread replaced the array first, this copy is discarded and the loop
            // retries against the newer array.
            if (valueArrayRef.compareAndSet(valueArray, newArray)) {
                return valueArray.size
            }
        }
    }

    fun size(): Int {
        val valueArray = valueArrayRef.value
        var count = 0
        valueArray.forEach {
            // Counts the filled slots in this snapshot; concurrent pushes or pops may change the
            // count right after.
            if (it.valueRef.value != null) {
                count += 1
            }
        }
        return count
    }

}
