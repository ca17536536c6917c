/*
 * This callback receives a throwable that a thread's run caught, as NoCrashThreadFactory uses it.
 */
package com.tencent.calvaza.crashreport

interface UncaughtThrowableStrategy {
    fun handle(t: Throwable)
}
