/*
 * Builds a work queue of capacity 256, using WRLinkedBlockingQueue only while monitorBlocking is
 * true.
 */
package com.tencent.calvaza.scheduler

import java.util.concurrent.LinkedBlockingQueue

/**
 * WR线程池监控工具
 */
object WRThreadMonitor {
    internal var monitorBlocking: Boolean = false

    /**
     * Each read checks the flag again and returns a new empty queue, so callers must keep the
     * instance they get.
     */
    val backgroundScheduler: LinkedBlockingQueue<Runnable>
        get() = if (monitorBlocking) {
            WRLinkedBlockingQueue(256)
        } else {
            LinkedBlockingQueue(256)
        }
}
