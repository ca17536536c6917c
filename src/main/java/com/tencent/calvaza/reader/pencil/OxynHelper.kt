/*
 * Wraps raw-drawing calls on the pen SDK's TouchHelper so that any Throwable is caught and logged
 * instead of propagating to the caller, with logging capped by a shared counter.
 */
package com.tencent.calvaza.reader.pencil

import android.util.Log
import com.onyx.android.sdk.pen.TouchHelper
import com.tencent.calvaza.util.WRLog

object OxynHelper {

    const val TAG = "OxynHelper"
    private var count = 0
    const val MAX_LOG_COUNT = 50

    fun logError(e: Throwable) {
        // The counter is incremented before the check and is never reset, so only the first 49
        // errors are logged (count 1 to 49 is below 50).
        count ++
        if (count < MAX_LOG_COUNT) WRLog.log(Log.ERROR, TAG, "sdk error", e)
    }

    fun TouchHelper.safeCloseRawDrawing() {
        try {
            closeRawDrawing()
        } catch (e: Throwable) {
            logError(e)
        }
    }

    fun TouchHelper.safeOpenRawDrawing() {
        try {
            openRawDrawing()
        } catch (e: Throwable) {
            logError(e)
        }
    }


    fun TouchHelper.safeSetRawDrawingEnabled(enabled: Boolean, succAction: () -> Unit = {}) {
        try {
            setRawDrawingEnabled(enabled)
            // Runs only when setRawDrawingEnabled returned without throwing.
            succAction()
        } catch (e: Throwable) {
            logError(e)
        }
    }
}
