/*
 * Subscribes a callback to a state flow of timed events and passes on only events that happened
 * after the subscription began.
 */
@file:JvmName("CommentChangedBroadcastKt")

package com.tencent.calvaza.ds.read.comment.service

import com.tencent.calvaza.ds.utils.CurrentTime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

fun <T : TimeEvent> StateFlow<T?>.subscribe(context: CoroutineScope, block: suspend (T) -> Unit): Job {
    return context.launch {
        // The cutoff is taken inside the launched coroutine, so it marks when collection starts,
        // not when subscribe is called. The value the flow already holds is dropped unless it is
        // after this time.
        val now = CurrentTime().nanoTime()
        this@subscribe.collect(collector = AfterTimeCollector(now, block))
    }
}

// Forwards only events that happened after the subscription started.
private class AfterTimeCollector<T : TimeEvent>(private val now: Long, private val block: suspend (T) -> Unit) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        value?.run {
            if (isAfter(start = now)) {
                block(this)
            }
        }
    }
}
