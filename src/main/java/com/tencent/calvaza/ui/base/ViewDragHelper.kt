package com.tencent.calvaza.ui.base

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * Drags a parent's children with the finger, as androidx's ViewDragHelper does, with one more
 * setting: the touch slop, in px, after which a move counts as a drag (small sliders use 1 so
 * their thumb follows the finger at once). The drag itself is androidx's.
 */
class ViewDragHelper private constructor(
    private val helper: androidx.customview.widget.ViewDragHelper
) {

    /** What the parent says about its children while they are dragged; see androidx's Callback. */
    abstract class Callback {
        abstract fun tryCaptureView(child: View, pointerId: Int): Boolean
        open fun onViewDragStateChanged(state: Int) {}
        open fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {}
        open fun onViewCaptured(capturedChild: View, activePointerId: Int) {}
        open fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {}
        open fun getViewHorizontalDragRange(child: View): Int = 0
        open fun getViewVerticalDragRange(child: View): Int = 0
        open fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = 0
        open fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = 0
    }

    fun shouldInterceptTouchEvent(ev: MotionEvent): Boolean = helper.shouldInterceptTouchEvent(ev)

    fun processTouchEvent(ev: MotionEvent) = helper.processTouchEvent(ev)

    companion object {
        /**
         * A helper for [forParent]: [sensitivity] as androidx's, and moves of more than
         * [touchSlop] px start a drag.
         */
        @JvmStatic
        fun create(forParent: ViewGroup, sensitivity: Float, touchSlop: Int, cb: Callback): ViewDragHelper {
            val systemSlop = ViewConfiguration.get(forParent.context).scaledTouchSlop
            // androidx divides the system slop by its sensitivity, so this sensitivity leaves
            // touchSlop / sensitivity.
            val slop = touchSlop.coerceAtLeast(1)
            val effective = sensitivity * systemSlop / slop
            return ViewDragHelper(androidx.customview.widget.ViewDragHelper.create(forParent, effective, object :
                androidx.customview.widget.ViewDragHelper.Callback() {
                override fun tryCaptureView(child: View, pointerId: Int) = cb.tryCaptureView(child, pointerId)
                override fun onViewDragStateChanged(state: Int) = cb.onViewDragStateChanged(state)
                override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) =
                    cb.onViewPositionChanged(changedView, left, top, dx, dy)
                override fun onViewCaptured(capturedChild: View, activePointerId: Int) =
                    cb.onViewCaptured(capturedChild, activePointerId)
                override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) =
                    cb.onViewReleased(releasedChild, xvel, yvel)
                override fun getViewHorizontalDragRange(child: View) = cb.getViewHorizontalDragRange(child)
                override fun getViewVerticalDragRange(child: View) = cb.getViewVerticalDragRange(child)
                override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) =
                    cb.clampViewPositionHorizontal(child, left, dx)
                override fun clampViewPositionVertical(child: View, top: Int, dy: Int) =
                    cb.clampViewPositionVertical(child, top, dy)
            }))
        }
    }
}
