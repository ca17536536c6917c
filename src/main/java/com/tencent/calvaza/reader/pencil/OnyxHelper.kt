/*
 * Wraps TouchHelper calls so that any throwable is caught and logged instead of reaching the
 * caller, with the number of logged errors capped. safeSetRawDrawingEnabled also records the last
 * state that was applied without error, and runs its callback only in that case.
 */
package com.tencent.calvaza.reader.pencil

import android.util.Log
import com.onyx.android.sdk.pen.TouchHelper
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.util.WRLog

object OnyxHelper {
    const val MAX_LOG_COUNT = 50

    private var count = 0
    private var curEnable = false
    const val TAG = "OnyxHelper"

    fun logError(e: Throwable) {
        // Because of the pre-increment, errors 1 through 49 are logged and every later one is
        // dropped; the counter is never reset.
        if (++count < MAX_LOG_COUNT) {
            WRLog.log(Log.ERROR, TAG, "sdk error", e)
        }
    }

    fun TouchHelper.safeEnableFingerTouch(enable: Boolean) {
        try {
            enableFingerTouch(enable)
        } catch (t: Throwable) {
            logError(t)
        }
    }

    fun TouchHelper.safeOpenRawDrawing() {
        try {
            openRawDrawing()
        } catch (t: Throwable) {
            logError(t)
        }

        SFB.isOnyxThirdGeneration()
    }

    fun TouchHelper.safeCloseRawDrawing() {
        try {
            closeRawDrawing()
        } catch (t: Throwable) {
            logError(t)
        }

        SFB.isOnyxThirdGeneration()
    }

    fun TouchHelper.safeSetRawDrawingEnabled(enabled: Boolean, succAction: () -> Unit = {}) {
        try {
            this.setRawDrawingEnabled(enabled)
            // Assigned only after setRawDrawingEnabled returns, so a throwing call keeps the
            // previous state and skips succAction.
            curEnable = enabled
            succAction()
        } catch (t: Throwable) {
            logError(t)
        }
    }
}
