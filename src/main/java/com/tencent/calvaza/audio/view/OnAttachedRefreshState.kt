/*
 * Logs elapsed time and whether the toolbar is visible, then refreshes play state only when
 * visible.
 */
package com.tencent.calvaza.audio.view

import android.util.Log
import android.view.View
import com.tencent.calvaza.util.WRLog

private suspend inline fun PlayerToolbar.onAttachedRefreshState(elapsed: Long) {
    WRLog.log(Log.DEBUG, "PlayerToolbar", "onAttachedToWindow: refresh state $elapsed ${visibility == View.VISIBLE}")
    if (visibility == View.VISIBLE) refreshPlayState()
}
