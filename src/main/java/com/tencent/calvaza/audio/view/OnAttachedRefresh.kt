/*
 * Logs a refresh on attach, then re-shows the button only if it is already visible, so a hidden
 * button stays hidden.
 */
package com.tencent.calvaza.audio.view

import android.util.Log
import android.view.View

import com.tencent.calvaza.util.WRLog

internal suspend fun AudioPlayGlobalButton.refreshListenTime(time: Long) {
    WRLog.log(Log.DEBUG, "AudioPlayGlobalButton", "onAttachedToWindow: refresh $time ${visibility == View.VISIBLE}")
    if (visibility == View.VISIBLE) {
        this.show()
    }
}
