/*
 * Bounded FIFO queue whose offer checks whether the same task is still at the head as at the
 * previous check; if so, and that check was over MONITOR_TIME ms earlier, it reports a possibly
 * stuck pool.
 */
package com.tencent.calvaza.scheduler

import com.tencent.calvaza.easylog.ELog
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 队列的重载
 * 我们希望知道，当出现 offer 某个 runnable 的时候，现在已有 runnable 数量以及第一个的 hashCode
 * 以此观察线程可能占用的情况（久久不执行完的任务）。
 */
class WRLinkedBlockingQueue<E>(capacity: Int) : LinkedBlockingQueue<E>(capacity) {

    var MONITOR_TIME = 10000

    var firstRunnableHash = 0

    var lastCheckTime = 0L

    var hasCheck = AtomicBoolean(false)

    override val size: Int
        get() = super.size

    override fun offer(e: E): Boolean {
        // Any?.hashCode() gives 0 for null, so an empty queue skips the check.
        val firstRunnableHash = firstOrNull().hashCode()
        if (!hasCheck.get() && firstRunnableHash != 0 && size > 0) {
            // first 与上一次一样，而且已经超过 MONITOR_TIME 毫秒
            if (firstRunnableHash == this.firstRunnableHash
                    && System.currentTimeMillis() - lastCheckTime > MONITOR_TIME) {
                ELog.report("exceed $MONITOR_TIME still runnable current size:$size")
            }

            // Head and time are reset on every check, so a report needs two offers over 10000 ms
            // apart seeing one head, e.g. at 0 and 12000 ms.
            this.firstRunnableHash = firstRunnableHash
            lastCheckTime = System.currentTimeMillis()
        }
        return super.offer(e)
    }
}
