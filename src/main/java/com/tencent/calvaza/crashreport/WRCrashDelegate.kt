/*
 * A singleton over the feedback library's CrashReport that exposes handleCatchException and
 * setDeviceModel under simpler names. It also keeps one crash listener, which onCrash calls;
 * onCrash does nothing when no listener is set.
 */
package com.tencent.calvaza.crashreport

import android.content.Context
import com.tencent.feedback.eup.CrashReport

object WRCrashDelegate : CrashReport() {
    /**
     * Only the latest listener is kept, since each setOnCrashListener call replaces the previous
     * one.
     */
    private var onCrashListenerStatic: OnCrashListener? = null
    fun handleCatchException(thread: Thread, throwable: Throwable, msg: String?) {
        handleCatchException(thread, throwable, msg, null)
    }

    fun setOnCrashListener(onCrashListener: OnCrashListener) {
        onCrashListenerStatic = onCrashListener
    }

    fun setModelName(context: Context, modelName: String) {
        setDeviceModel(context, modelName)
    }

    fun onCrash() {
        if (onCrashListenerStatic != null) {
            onCrashListenerStatic!!.onCrash()
        }
    }

    interface OnCrashListener {
        fun onCrash()
    }
}
