/*
 * Collects a StateFlow of IndexEvents on a scope and skips nulls; subscribe also skips events no
 * newer than the value present at call time.
 */
@file:JvmName("IndexEventKt")

package com.tencent.calvaza.ds.event

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * description: 订阅事件，不会收到之前的事件，只能收到该事件后的事件，收不到的事件包括，订阅前发送的事件，与该IndexEvent前的所有IndexEvent的事件
 */
fun <T : IndexEvent> StateFlow<T?>.subscribe(context: CoroutineScope, block: suspend (T) -> Unit): Job {
    // Read before launch, so an event set before collection starts is still delivered if its index
    // is newer.
    val startEvent = value
    return context.launch {
        this@subscribe.collect {
            if (it == null) return@collect
            if (startEvent != null && it <= startEvent) return@collect
            block(it)
        }
    }
}

/**
 * description: 粘性续订，只是避免在一开始订阅的时候收不到订阅时间前的事件的问题，很可能存在多次订阅同一个事件的情况
 */
fun <T : IndexEvent> StateFlow<T?>.subscribeSticky(
    context: CoroutineScope,
    block: suspend (T) -> Unit,
): Job = context.launch {
    // A new StateFlow collector gets the current value first, so an existing event is delivered at
    // once.
    this@subscribeSticky.collect {
        if (it != null) {
            block(it)
        }
    }
}
