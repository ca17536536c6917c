package com.tencent.calvaza.reader.container.pagecontainer

import android.view.View
import kotlin.math.max
import kotlin.math.min

/**
 * Overlap of the view with the window, clamped at 0: top 100, bottom 500, window 300..800 gives
 * 200.
 */
fun View.getVisibleHeight(visibleTop: Int, visibleBottom: Int): Int {
    return max(0, min(bottom, visibleBottom) - max(top, visibleTop))
}
