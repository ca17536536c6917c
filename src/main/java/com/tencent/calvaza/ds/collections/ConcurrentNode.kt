/*
 * A stack element plus an atomically updated link to the node below.
 */
package com.tencent.calvaza.ds.collections

import kotlinx.atomicfu.atomic

internal class ConcurrentNode<E>(val element: E) {
    val next = atomic<ConcurrentNode<E>?>(null)
}
