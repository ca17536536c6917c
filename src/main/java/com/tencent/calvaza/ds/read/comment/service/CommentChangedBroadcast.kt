/*
 * Publishes comment add, update and count-change events through three state flows, one per event
 * type. postEvent routes each event into the flow for its subtype, and the subscribe functions
 * launch a collector on that flow in the given scope, which defaults to the data-source scope.
 * Each flow keeps only its latest value, so a slow subscriber may see only the newest of several
 * quick events, and an event equal to the current value is not delivered again.
 */
package com.tencent.calvaza.ds.read.comment.service

import com.tencent.calvaza.ds.getDataSourceScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object CommentChangedBroadcast {
    /**
     * Each flow starts at null so that a new collector has no event to act on at first; the
     * collector skips null values.
     */
    private val mAddEventFlow = MutableStateFlow<CommentEvent.CommentAddEvent?>(value = null)
    private val mUpdatedEventFlow = MutableStateFlow<CommentEvent.CommentUpdatedEvent?>(value = null)
    private val mCountChangedEventFlow = MutableStateFlow<CommentEvent.CommentCountChangedEvent?>(value = null)

    fun getAddEventFlow(): StateFlow<CommentEvent.CommentAddEvent?> = mAddEventFlow
    fun getUpdatedEvent(): StateFlow<CommentEvent.CommentUpdatedEvent?> = mUpdatedEventFlow
    fun getCountChangedEventFlow(): StateFlow<CommentEvent.CommentCountChangedEvent?> = mCountChangedEventFlow

    /**
     * Emitting to a MutableStateFlow replaces the held value without waiting for collectors.
     */
    suspend fun postEvent(event: CommentEvent) {
        when (event) {
            is CommentEvent.CommentAddEvent -> {
                mAddEventFlow.emit(value = event)
            }

            is CommentEvent.CommentUpdatedEvent -> {
                mUpdatedEventFlow.emit(value = event)
            }

            is CommentEvent.CommentCountChangedEvent -> {
                mCountChangedEventFlow.emit(value = event)
            }
        }       
    }

    fun subscribeAddEvent(
        context: CoroutineScope = getDataSourceScope(),
        block: suspend (CommentEvent.CommentAddEvent) -> Unit
    ): Job {
        return getAddEventFlow().subscribe(context, block)
    }

    fun subscribeCountChangedEvent(
        context: CoroutineScope = getDataSourceScope(),
        block: suspend (CommentEvent.CommentCountChangedEvent) -> Unit
    ): Job {
        return getCountChangedEventFlow().subscribe(context, block)
    }

    fun subscribeUpdateEvent(
        context: CoroutineScope = getDataSourceScope(),
        block: suspend (CommentEvent.CommentUpdatedEvent) -> Unit
    ): Job {
        return getUpdatedEvent().subscribe(context, block)
    }
}
