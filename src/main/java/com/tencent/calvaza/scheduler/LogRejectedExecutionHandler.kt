/*
 * Logs and reports tasks a thread pool refuses, which are then dropped rather than run. In the
 * preload pool every refusal fires a callback and a report; the general log happens once per
 * handler.
 */
package com.tencent.calvaza.scheduler

import android.util.Log
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.osslog.kvLog.KVLog
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor

class LogRejectedExecutionHandler(private val name: String): RejectedExecutionHandler {
    private var report = false

    @Synchronized
    override fun rejectedExecution(r: Runnable, executor: ThreadPoolExecutor) {
        if (name == WRSchedulers.PRELOAD_POOL) {
            onPreloadReject()
            KVLog.Preload.PreloadPool_Overflow.report()
        }
        // report is set on the first refusal and never cleared, so later refusals in this pool are
        // silent here.
        if(!report) {
            report = true
            ELog.log(Log.DEBUG, TAG, "rejectedExecution pool name:${name},$executor")
            KVLog.LogicError.Thread_Pool_Not_Enough.report()
            ELog.report("rejectedExecution pool name:${name},$executor")
        }
    }

    companion object {
        private const val TAG = "LogRejectedExecutionHandler"

        /**
         * The default does nothing until SchedulerModule.init replaces it.
         */
        var onPreloadReject: () -> Unit = {}
    }
}
