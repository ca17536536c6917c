/*
 * Turns off the runtime's finalizer watchdog daemon by reflection. The init method runs the whole
 * sequence on the UI thread: it reads the daemon's static INSTANCE and clears the thread field
 * inherited from its superclass. Only if clearing that field fails does it invoke the superclass's
 * stop() instead. Every failure is logged through ELog and swallowed, so init never throws from
 * this code.
 */
package com.tencent.calvaza.crashreport

import android.os.Build
import android.util.Log
import androidx.annotation.UiThread
import com.tencent.calvaza.easylog.ELog

object CrashIgnored {

    val TAG = "CrashIgnored"

    // Stops the finalizer watchdog daemon via reflection: clears its thread, falling back to calling stop().
    private fun stopWatchDog() {
        // This only acts up to API level 29; on newer releases stopWatchDog does nothing.
        if (Build.VERSION.SDK_INT <= 29) {
            try {
                val c = Class.forName("java.lang.Daemons\$FinalizerWatchdogDaemon")
                val declaredField = c.getDeclaredField("INSTANCE")
                declaredField.isAccessible = true
                // INSTANCE is static, so the receiver passed to the field read is null.
                val o = declaredField[null]
                try {
                    val declaredField1 = c.superclass!!.getDeclaredField("thread")
                    declaredField1.isAccessible = true
                    // Nulling the inherited thread field is the first attempt; any failure here
                    // falls through to the catch, which tries stop().
                    declaredField1[o] = null
                    ELog.log(Log.INFO, TAG, "stop finalizer succ")
                } catch (t: Throwable) {
                    ELog.log(Log.ERROR, TAG, "set null occur error", t)
                    try {
                        val declaredMethod = c.superclass!!.getDeclaredMethod("stop")
                        declaredMethod.isAccessible = true
                        declaredMethod.invoke(o)
                    } catch (e: Throwable) {
                        ELog.log(Log.ERROR, TAG, "invoke method error", e)
                    }
                }
            } catch (t: Throwable) {
                ELog.log(Log.ERROR, TAG, "stopWatchDog, get object error", t)
            }
        }

    }

    @UiThread
    fun init() {
        stopWatchDog()
    }

}
