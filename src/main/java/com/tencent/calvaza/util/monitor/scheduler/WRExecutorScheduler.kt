package com.tencent.calvaza.util.monitor.scheduler

import android.util.Log
import com.tencent.calvaza.util.WRLog
import rx.Scheduler
import rx.Subscription
import rx.functions.Action0
import rx.schedulers.Schedulers
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * An rx Scheduler running its work on one of the app's thread pools (WRSchedulers), watching it:
 * a task that runs longer than [SLOW_TASK_MS] is logged with the pool's state, so a stuck pool
 * shows in the log.
 */
class WRExecutorScheduler(private val executor: ThreadPoolExecutor) : Scheduler() {
    private val delegate: Scheduler = Schedulers.from(executor)

    override fun createWorker(): Worker = MonitoredWorker(delegate.createWorker())

    private inner class MonitoredWorker(private val worker: Worker) : Worker() {
        override fun schedule(action: Action0): Subscription = worker.schedule(watch(action))

        override fun schedule(action: Action0, delayTime: Long, unit: TimeUnit): Subscription =
                worker.schedule(watch(action), delayTime, unit)

        override fun unsubscribe() = worker.unsubscribe()

        override fun isUnsubscribed(): Boolean = worker.isUnsubscribed
    }

    /** Start time of the task each pool thread is running now, by thread name. */
    private val running = java.util.concurrent.ConcurrentHashMap<String, Long>()

    /**
     * The pool's state for a rejection report: thread and task counts, queue length, and how long
     * each running task has been running.
     */
    fun getWorkerInfo(): String {
        val now = System.currentTimeMillis()
        val sb = StringBuilder()
        sb.append("pool:").append(executor.poolSize).append('/').append(executor.maximumPoolSize)
                .append(" active:").append(executor.activeCount)
                .append(" queued:").append(executor.queue.size)
                .append(" completed:").append(executor.completedTaskCount)
        for ((thread, start) in running) {
            sb.append(" [").append(thread).append(' ').append(now - start).append("ms]")
        }
        return sb.toString()
    }

    private fun watch(action: Action0): Action0 = Action0 {
        val start = System.currentTimeMillis()
        val thread = Thread.currentThread().name
        running[thread] = start
        try {
            action.call()
        } finally {
            running.remove(thread)
            val cost = System.currentTimeMillis() - start
            if (cost > SLOW_TASK_MS) {
                WRLog.log(Log.WARN, TAG, "slow task ${cost}ms on ${Thread.currentThread().name}" +
                        " active:${executor.activeCount} queued:${executor.queue.size}")
            }
        }
    }

    companion object {
        private const val TAG = "WRExecutorScheduler"
        const val SLOW_TASK_MS = 10_000L
    }
}
