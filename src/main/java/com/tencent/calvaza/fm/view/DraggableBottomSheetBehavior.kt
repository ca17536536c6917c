/*
 * Limits when a bottom sheet can be dragged, using a global switch plus a per-gesture flag. The
 * flag is recomputed on each ACTION_DOWN seen by onInterceptTouchEvent, from whether the touch's
 * raw coordinates fall inside the rectangle r.bz returns for mCanDragView. onTouchEvent and
 * onStartNestedScroll then read that flag, so a gesture that began outside the view neither drags
 * the sheet nor starts a nested scroll. The nested pre-scroll, stop-scroll and pre-fling hooks
 * check only the global switch.
 */
package com.tencent.calvaza.fm.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.qmuiteam.qmui.c.r

class DraggableBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {

    constructor() : super()
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * When null, every gesture after its ACTION_DOWN is refused, so dragging needs a view set
     * here.
     */
    private var mCanDragView: View? = null
    /**
     * When false, each override returns early without calling super. The per-gesture flag then
     * keeps its previous value because interception exits before reaching the ACTION_DOWN check.
     */
    private var mAllowDrag: Boolean = true
    /**
     * Starts true, so touches and nested scrolls pass before the first intercepted ACTION_DOWN.
     * After that it holds for the whole gesture.
     */
    private var mMotionEventCanDrag = true

    fun setAllowDrag(allowDrag: Boolean) {
        mAllowDrag = allowDrag
    }

    fun setCanDragView(view: View?) {
        mCanDragView = view
    }

    override final fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        if (!mAllowDrag) return false
        // Uses the flag set by the most recent intercepted ACTION_DOWN.
        if (!mMotionEventCanDrag) return false
        return super.onTouchEvent(parent, child, event)
    }

    override final fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        if (!mAllowDrag) return false
        // a drag gesture is only allowed when it starts inside mCanDragView
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (mCanDragView == null) {
                mMotionEventCanDrag = false
            }
            if (mCanDragView != null) {
                // rawX and rawY are truncated to Int before the containment test.
                mMotionEventCanDrag = r.bz(mCanDragView!!).contains(event.rawX.toInt(), event.rawY.toInt())
            }
        }

        if (!mMotionEventCanDrag) return false
        return super.onInterceptTouchEvent(parent, child, event)
    }

    override final fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int): Boolean {
        if (!mAllowDrag) return false
        if (!mMotionEventCanDrag) return false
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes)
    }

    /**
     * Only the global switch is checked here, not the per-gesture flag.
     */
    override final fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, dx: Int, dy: Int, consumed: IntArray) {
        if (!mAllowDrag) return
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed)
    }

    override final fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View) {
        if (!mAllowDrag) return
        super.onStopNestedScroll(coordinatorLayout, child, target)
    }

    override final fun onNestedPreFling(coordinatorLayout: CoordinatorLayout, child: V, target: View, velocityX: Float, velocityY: Float): Boolean {
        if (!mAllowDrag) return false
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
    }
}
