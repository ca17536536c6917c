/*
 * Sets TransformerSerial's queue cap and WRDataFuture's background scheduler; call it before
 * constructing either.
 */
package com.tencent.calvaza.rxutil

import rx.Scheduler

object RxUtilModule {
    fun init(maxQueueSize: Int, futureScheduler: Scheduler) {
        TransformerSerial.MAX_QUEUE_SIZE = maxQueueSize
        WRDataFuture.futureScheduler = futureScheduler
    }
}
