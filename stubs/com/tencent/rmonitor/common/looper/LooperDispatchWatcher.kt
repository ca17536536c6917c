// Stand-in for the performance monitor's LooperDispatchWatcher (the maker's SDK, not served): watches a Looper's
// message dispatch through its message-logging printer (">>>>> Dispatching" / "<<<<< Finished") and
// tells the registered listeners when each message starts and ends.
package com.tencent.rmonitor.common.looper

import android.os.Looper
import android.util.Printer
import java.util.concurrent.CopyOnWriteArrayList

object LooperDispatchWatcher {
    private class Watcher : Printer {
        val listeners = CopyOnWriteArrayList<ILooperDispatchListener>()
        private var startNanos = 0L

        override fun println(x: String) {
            if (x.startsWith(">>>>> Dispatching")) {
                startNanos = System.nanoTime()
                listeners.forEach { if (it.isOpen()) it.onDispatchStart(x, startNanos) }
            } else if (x.startsWith("<<<<< Finished")) {
                val end = System.nanoTime()
                listeners.forEach { if (it.isOpen()) it.onDispatchEnd(x, end, end - startNanos) }
            }
        }
    }

    private val watchers = HashMap<Looper, Watcher>()

    @JvmStatic
    @Synchronized
    fun register(looper: Looper, listener: ILooperDispatchListener) {
        val watcher = watchers.getOrPut(looper) { Watcher().also { looper.setMessageLogging(it) } }
        watcher.listeners.addIfAbsent(listener)
    }

    @JvmStatic
    @Synchronized
    fun unregister(looper: Looper, listener: ILooperDispatchListener) {
        val watcher = watchers[looper] ?: return
        watcher.listeners.remove(listener)
        if (watcher.listeners.isEmpty()) {
            watchers.remove(looper)
            looper.setMessageLogging(null)
        }
    }
}
