/*
 * Base for events ordered by creation; each instance takes the next value of one counter shared by
 * all subclasses.
 */
package com.tencent.calvaza.ds.event

import kotlinx.atomicfu.atomic

/**
 * description: IndexEvent 自增index，用于需要按发生先后排序的事件
 */
open class IndexEvent {
    val index = INDEX.getAndIncrement()

    operator fun compareTo(event: IndexEvent): Int {
        return index.compareTo(event.index)
    }

    companion object {
        private val INDEX = atomic(0L)
    }
}
