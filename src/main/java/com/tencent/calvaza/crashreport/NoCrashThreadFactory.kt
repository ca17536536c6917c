/*
 * Creates threads whose run body catches any Throwable and hands it to the factory's current
 * strategy. The default strategy rethrows in DEBUG builds and otherwise reports through
 * WRCrashReport. Threads are named name-0, name-1 and so on, from a per-factory counter.
 */
package com.tencent.calvaza.crashreport

import com.tencent.calvaza.modulecontext.ModuleContext
import java.util.concurrent.ThreadFactory

class NoCrashThreadFactory(
        private val name: String,
        private val priority: Int = Thread.NORM_PRIORITY,
        private val daemon: Boolean = false
) : ThreadFactory {

    companion object {
        private val NO_CRASH = object : UncaughtThrowableStrategy {
            override fun handle(t: Throwable) {
                if (ModuleContext.config.DEBUG) {
                    // Rethrowing lets the throwable leave run(), so it escapes the thread instead
                    // of being only reported.
                    throw t
                } else {
                    WRCrashReport.reportToRDM("no crash thread factory", t)
                }
            }
        }
    }

    /**
     * This is read when a throwable is caught, not when the thread is built, so replacing it also
     * affects threads already created.
     */
    var uncaughtThrowableStrategy: UncaughtThrowableStrategy = NO_CRASH
    var threadNum = 0

    override fun newThread(r: Runnable): Thread {
        val threadName = name + "-" + threadNum++

        val targetThread: Thread = object : Thread(r, threadName) {
            override fun run() {
                try {
                    super.run()
                } catch (t: Throwable) {
                    uncaughtThrowableStrategy.handle(t)
                }

            }

        }
        targetThread.isDaemon = daemon
        targetThread.priority = priority
        return targetThread
    }
}
