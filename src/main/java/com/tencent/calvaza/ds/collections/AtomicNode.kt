/*
 * One atomically swappable nullable slot, where null means empty.
 */
package com.tencent.calvaza.ds.collections

import kotlinx.atomicfu.atomic

class AtomicNode<E> {
    val valueRef = atomic<E?>(null)
}
