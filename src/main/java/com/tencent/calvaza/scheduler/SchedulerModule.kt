/*
 * Copies startup settings into shared objects; assigning maxThread first initialises WRSchedulers,
 * building all its pools.
 */
package com.tencent.calvaza.scheduler

object SchedulerModule {
    fun init(
        onPreloadReject: () -> Unit,
        monitorBlocking: Boolean,
        maxThread: Int
    ) {
        LogRejectedExecutionHandler.onPreloadReject = onPreloadReject
        WRThreadMonitor.monitorBlocking = monitorBlocking
        WRSchedulers.maxThread = maxThread
    }
}
