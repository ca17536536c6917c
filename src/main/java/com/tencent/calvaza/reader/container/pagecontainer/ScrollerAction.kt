/*
 * Contract for starting an interpolated scroll by a vertical distance and cancelling one already
 * running.
 */
package com.tencent.calvaza.reader.container.pagecontainer

import android.view.animation.Interpolator

interface ScrollerAction {
    fun abortSmoothScroll()
    fun smoothScrollBy(
            dy: Int,
            interpolator: Interpolator,
            duration: Int,
            userAction: Boolean
    )
}
