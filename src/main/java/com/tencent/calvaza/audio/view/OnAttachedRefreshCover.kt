/*
 * Logs a debug line naming the cover, then calls onShow on the toolbar.
 */
package com.tencent.calvaza.audio.view

import android.util.Log
import com.tencent.calvaza.util.WRLog

private suspend inline fun PlayerToolbar.onAttachedRefreshCover(cover: String) {
    WRLog.log(Log.DEBUG, "PlayerToolbar", "onAttachedToWindow: refresh mp cover $cover")
    onShow()
}
