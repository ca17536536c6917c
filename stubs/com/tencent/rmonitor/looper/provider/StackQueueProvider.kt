// Stand-in for the performance monitor's StackQueueProvider (the maker's SDK, not served): while a message runs,
// a sampler thread takes the watched thread's stack every collectStackIntervalInMs (up to
// maxCollectStackDurationInMs); a message longer than the threshold is handed to the callback.
package com.tencent.rmonitor.looper.provider

import com.tencent.rmonitor.looper.MonitorInfo
import com.tencent.rmonitor.looper.listener.IMonitorCallback
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

open class StackQueueProvider : LooperStackProvider {
    private var thread: Thread? = null
    private var lagParam = LagParam()
    private var callback: IMonitorCallback? = null
    private var current: MonitorInfo? = null
    private var sampling: ScheduledFuture<*>? = null

    override fun prepare(thread: Thread, lagParam: LagParam, callback: IMonitorCallback): Boolean {
        this.thread = thread
        this.lagParam.copyFrom(lagParam)
        this.callback = callback
        return true
    }

    @Synchronized
    override fun dispatchStart(startNanos: Long) {
        val watched = thread ?: return
        val info = MonitorInfo(watched.name).also { it.lastStackRequestTime = System.currentTimeMillis() }
        current = info
        val interval = lagParam.collectStackIntervalInMs.coerceAtLeast(1L)
        val maxSamples = (lagParam.maxCollectStackDurationInMs / interval).coerceAtLeast(1L)
        sampling = sampler.scheduleAtFixedRate({
            synchronized(info) {
                if (info.stacks.size < maxSamples) info.stacks.add(watched.stackTrace)
            }
        }, interval, interval, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    override fun dispatchEnd(endNanos: Long, durationNanos: Long) {
        sampling?.cancel(false)
        sampling = null
        val info = current ?: return
        current = null
        info.duration = TimeUnit.NANOSECONDS.toMillis(durationNanos)
        if (info.duration > lagParam.threshold) {
            callback?.onAfterStack(info)
        }
    }

    @Synchronized
    override fun stop() {
        sampling?.cancel(false)
        sampling = null
        current = null
        callback = null
    }

    companion object {
        private val sampler = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "RMonitor_StackSampler").apply { isDaemon = true } }
    }
}
