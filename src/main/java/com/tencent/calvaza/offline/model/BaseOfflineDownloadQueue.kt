/*
 * Base for queues that download one element at a time from a PriorityBlockingQueue. start peeks
 * the head, marks Working, records it as currentOffline and calls download. resetAndRestart drops
 * currentOffline from the queue and starts the next; stop first unsubscribes mSubscription.
 */
package com.tencent.calvaza.offline.model

import rx.Subscription
import java.util.concurrent.PriorityBlockingQueue

abstract class BaseOfflineDownloadQueue<T> {

    interface DownloadListener {
        fun onStatusChanged(isQueueEmpty: Boolean, status: Status)
    }

    protected val TAG = javaClass.simpleName

    protected val queue_max_size: Int = 1000

    protected var status: Status = Status.Pending
        set(value) {
            // The listener hears only real changes; isQueueEmpty is true exactly when the new
            // status is Pending.
            if (field != value) {
                field = value
                downloadListener?.onStatusChanged(value == Status.Pending, value)
            }
        }
    protected var mSubscription: Subscription? = null

    var downloadListener: DownloadListener? = null
    var currentOffline: T? = null

    abstract fun isSame(element: T): Boolean
    abstract val queue: PriorityBlockingQueue<T>
    abstract fun isQueueContain(element: T): Boolean
    abstract fun add(element: T)
    abstract fun download(element: T)

    fun canDownload() = status == Status.Pending

    fun remove(value: T?) {
        queue.remove(value)
    }

    /**
     * A null subscription counts as unsubscribed, so the first start can proceed.
     */
    private val isUnsubscribed
        get() = mSubscription?.isUnsubscribed ?: true

    protected fun resetTheQueue() {
        remove(currentOffline)
        currentOffline = null
    }


    protected fun start() {
        val peek = queue.peek()
        // peek leaves the head queued until resetTheQueue removes it; an empty queue or a live
        // subscription sets Pending.
        if (peek != null && isUnsubscribed) {
            status = Status.Working
            currentOffline = peek
            download(peek)
        } else {
            status = Status.Pending
        }
    }

    protected fun resetAndRestart() {
        resetTheQueue()
        start()
    }

    open fun stop() {
        mSubscription?.unsubscribe()
        resetAndRestart()
    }

    override fun toString() =
            "${hashCode()}, " +
                    "currentOffline: $currentOffline, " +
                    "status: ${mSubscription?.isUnsubscribed}, " +
                    "queue: $queue"

    enum class Status { Pending, Working }
}
