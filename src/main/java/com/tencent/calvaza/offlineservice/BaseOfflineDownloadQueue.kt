/*
 * Base for a queue that runs one download at a time. start() peeks the head of the subclass's
 * priority queue, and if no subscription is live it sets the status to Working, records the head
 * as currentOffline and calls download(). stop() unsubscribes, removes the current item and starts
 * again, so the next head gets its turn. When the queue is empty, start() falls back to Pending.
 * Status changes reach downloadListener only when the value really differs.
 */
package com.tencent.calvaza.offlineservice

import java.util.concurrent.PriorityBlockingQueue
import rx.Subscription

abstract class BaseOfflineDownloadQueue<T : Any> {
    protected val TAG = javaClass.simpleName
    protected var mSubscription: Subscription? = null
    protected val queue_max_size = 1000
    var currentOffline: T? = null
    protected var status = Status.Pending
        set(value) {
            if (field != value) {
                field = value
                // The first argument is true only for Pending, which matches canDownload().
                downloadListener?.onStatusChanged(value == Status.Pending, value)
            }
        }

    abstract fun download(offline: T)
    abstract fun isSame(offline: T): Boolean
    abstract fun isQueueContain(offline: T): Boolean
    abstract fun add(offline: T)
    abstract val queue : PriorityBlockingQueue<T>

    var downloadListener: DownloadListener? = null

    /**
     * A null subscription counts as unsubscribed, so the first start() can begin a download.
     */
    private val isUnsubscribed: Boolean
        get() = mSubscription?.isUnsubscribed ?: true

    fun canDownload(): Boolean { return status == Status.Pending }

    fun remove(offline: T?) { queue.remove(offline) }

    protected fun resetAndRestart() {
        resetTheQueue()
        start()
    }

    protected fun resetTheQueue() {
        remove(currentOffline)
        currentOffline = null
    }

    protected fun start() {
        val queueOffline: T? = queue.peek()

        // The head is peeked, not polled, so it stays queued until resetTheQueue removes it.
        if (queueOffline != null && isUnsubscribed) {
            status = Status.Working
            currentOffline = queueOffline

            download(queueOffline)
        } else { status = Status.Pending }
    }

    open fun stop() {
        mSubscription?.unsubscribe()
        resetAndRestart()
    }

    override fun toString(): String {
        return "${hashCode()}, currentOffline: $currentOffline, status: ${mSubscription?.isUnsubscribed}, queue: $queue"
    }
}
