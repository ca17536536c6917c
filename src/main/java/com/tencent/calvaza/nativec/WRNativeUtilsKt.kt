/*
 * Times and guards one native call. A thrown error is logged and reported, and the function
 * returns null. A call that runs longer than timeLimit milliseconds is logged and passed to
 * WRNativeModule.onNativeCallTimeOut.
 */
@file:JvmName("WRNativeUtilsKt")

package com.tencent.calvaza.nativec

import android.os.SystemClock
import com.tencent.calvaza.easylog.ELog

inline fun <T> safeCallNative(crossinline msg: () -> String, timeLimit: Int = 5, nativeCall: () -> T): T? {
    try {
        val start = SystemClock.uptimeMillis()
        val result = nativeCall()
        val duration = SystemClock.uptimeMillis() - start
        // The comparison is strict: with the default limit of 5, a 6 ms call is reported but a 5
        // ms call is not. msg is only built when it is needed.
        if (duration > timeLimit) {
            val costMsg = "call native method cost: $duration [${msg()}]"
            ELog.log(5, "WRNativeUtils", costMsg)
            WRNativeModule.onNativeCallTimeOut(duration, timeLimit, costMsg)
        }
        return result
    } catch (e: Throwable) {
        val errorMsg = msg()
        ELog.log(6, "WRNativeUtils", errorMsg, e)
        ELog.report("WRNativeUtils call native method error: $errorMsg", e)
    }
    return null
}
