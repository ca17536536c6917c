/*
 * Broadcasts events through a shared flow with no replay, so only collectors active at send time
 * receive them.
 */
package com.tencent.calvaza.ds.event

import com.tencent.calvaza.ds.logger
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * description:实现了一种简单的事件总线，能够发送或者订阅[EventSerializer]的数据。
 * 事件不会重放，订阅前发送的事件收不到。
 */
class EventBus<V : EventSerializer>(val name: String, capacity: Int) {
    /**
     * Capacity must be positive, because a zero buffer with DROP_OLDEST and no replay makes the
     * constructor throw IllegalArgumentException; when the buffer is full, the oldest pending
     * event is discarded.
     */
    private val mFlow = MutableSharedFlow<V>(
        replay = 0,
        extraBufferCapacity = capacity,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val eventFlow: SharedFlow<V>
        get() = mFlow.asSharedFlow()

    fun send(event: V) {
        val result = mFlow.tryEmit(event)
        logger.info(TAG, "send: $name event=$event send=$result")
    }

    private companion object {
        @Deprecated("For ktlint")
        private const val TAG = "EventBus"
    }
}
