/*
 * Watches one Looper's message dispatch, feeds sampled messages to a stack provider and relays lag
 * reports to a callback. prepare binds the looper, callback and sampler, prepares the provider and
 * then registers with LooperDispatchWatcher; stop undoes this. At each dispatch start the sampler
 * decides whether to sample, and summarySampling carries that choice to the matching end call, so
 * start and end calls must come in pairs.
 */
package com.tencent.rmonitor.looper

import android.os.Debug
import android.os.Looper

import com.tencent.rmonitor.base.config.ConfigProxy
import com.tencent.rmonitor.base.config.data.LooperPluginConfig
import com.tencent.rmonitor.base.reporter.ReporterMachine
import com.tencent.rmonitor.common.logger.Logger
import com.tencent.rmonitor.common.looper.ILooperDispatchListener
import com.tencent.rmonitor.common.looper.LooperDispatchWatcher
import com.tencent.rmonitor.looper.listener.ILooperMsgSampling
import com.tencent.rmonitor.looper.listener.IMonitorCallback
import com.tencent.rmonitor.looper.provider.LagParam
import com.tencent.rmonitor.looper.provider.LooperStackProvider
import com.tencent.rmonitor.looper.provider.QuickStackProvider
import com.tencent.rmonitor.looper.provider.StackQueueProvider

class LooperObserver(var lagParam: LagParam) : ILooperDispatchListener, IMonitorCallback {

    companion object {
        const val TAG = "RMonitor_looper_Observer"
    }

    /**
     * Chosen once when the observer is built, so an observer keeps the same provider for its whole
     * life.
     */
    private var stackProvider: LooperStackProvider = getStackProvider()
    private var monitorCallback: IMonitorCallback? = null
    private var msgSampling: ILooperMsgSampling? = null
    private var looper: Looper? = null
    private lateinit var looperName: String
    /**
     * Set by each dispatch start and read by the following end, so dispatchEnd reaches the
     * provider only when dispatchStart did for that message.
     */
    private var summarySampling = true

    override fun onDispatchStart(msg: String, startNanos: Long) {
        startDispatch(startNanos)
    }

    override fun onDispatchEnd(msg: String, endNanos: Long, durationNanos: Long) {
        finishDispatch(endNanos, durationNanos)
    }

    override fun onAfterStack(monitorInfo: MonitorInfo?) {

        if (Debug.isDebuggerConnected()) {
            Logger.d(TAG, "onAfterStack, in debugger mode.")
            return
        }

        if (null == monitorInfo) {
            return
        }

        // Only a duration strictly above the threshold is passed on; a duration equal to the
        // threshold is dropped.
        if (monitorInfo.duration > lagParam.threshold) {
            ReporterMachine.post(Runnable {
                monitorCallback?.onAfterStack(monitorInfo)
            })
        }
    }

    override fun isOpen(): Boolean {
        return true
    }

    private fun finishDispatch(endNanos: Long, durationNanos: Long) {
        if (summarySampling) {
            stackProvider.dispatchEnd(endNanos, durationNanos)
        }
        summarySampling = true
    }

    private fun startDispatch(startNanos: Long) {
        // With no sampler yet (before prepare) the null result becomes false, so no message is
        // sampled.
        summarySampling = msgSampling?.whetherMsgSampling() ?: false
        if (summarySampling) {
            stackProvider.dispatchStart(startNanos)
        }
    }

    private fun getStackProvider(): LooperStackProvider {
        // 102 is the plugin id of the looper monitor config
        val looperConfig =
            ConfigProxy.config.getPluginConfig(102).config as? LooperPluginConfig
        // Math.random() lies in [0, 1), so a ratio of 0.3 picks the quick provider for about 30%
        // of observers. A missing config or no native support falls back to StackQueueProvider.
        if (looperConfig != null && Math.random() < looperConfig.quickTraceRatio) {
            val quickStackProvider = QuickStackProvider()
            if (quickStackProvider.isNativeSupport) {
                Logger.d(TAG, "getStackProvider, QuickStackProvider")
                return quickStackProvider
            }
        }
        return StackQueueProvider()
    }

    fun prepare(looper: Looper, callback: IMonitorCallback, sampling: ILooperMsgSampling) {
        this.looper = looper
        looperName = looper.thread.name
        monitorCallback = callback
        stackProvider.prepare(looper.thread, lagParam, this)
        msgSampling = sampling
        // Registered last, so dispatch callbacks find the callback, provider and sampler already
        // set.
        this.looper?.run { LooperDispatchWatcher.register(this, this@LooperObserver) }
        Logger.i(TAG, "prepare, looperName[$looperName]")
    }

    fun stop() {
        // Unregisters before stopping the provider, so later dispatch events no longer reach this
        // observer.
        looper?.run { LooperDispatchWatcher.unregister(this, this@LooperObserver) }
        looper = null
        stackProvider.stop()
        Logger.i(TAG, "stop, looperName[$looperName]")
    }

}
