package com.tencent.calvaza.util

import android.graphics.Rect
import android.view.View

/**
 * What ScreenRepaintHelper.repaintEveryThing repaints and when: after [delayMillis] ms, [view]
 * (only [rect] of it when given) or, with no view, the whole screen.
 */
data class RepaintInfo @JvmOverloads constructor(
    val delayMillis: Long = 0L,
    val view: View? = null,
    val rect: Rect? = null
) {
    /** The wait before the repaint, in ms. */
    val delay: Long
        get() = delayMillis
}
