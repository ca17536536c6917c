/*
 * Turns a click on the reader frame into performClick on the child view under the touch, unless
 * the frame says to ignore that hit.
 */
package com.tencent.calvaza.reader.container.view

import android.view.MotionEvent

class HitChildClickGesture(private val frame: ReaderActionFrame) : ReaderGestureDetector.ReaderGesture() {
    override fun onClick(ev: MotionEvent): Boolean {
        // Touch coordinates are truncated to whole pixels before the hit test.
        val x = ev.x.toInt()
        val y = ev.y.toInt()
        val hitChildView = frame.hitChildView(x, y)
        if (hitChildView != null && !frame.needIgnoreHit(hitChildView, x, y)) {
            hitChildView.performClick()
            return true
        }
        return false
    }
}
