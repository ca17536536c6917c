/*
 * Scroll container for the share picture. It can measure its content at the content's own layout
 * height, centers content shorter than the viewport, and reports touches that hit none of its
 * children to a TouchHandler. setDoNotChangeChildHeightLayoutParam switches the measuring mode and
 * requests a new layout. onMeasure then sets the first child's gravity from the measured heights,
 * which takes effect in the following layout.
 */
package com.tencent.calvaza.review.sharepicture

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView

/**
 * 负责处理对应 [TouchHandler]#onEmptyClick 的回调
 */
class SharePictureContentContainer @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    private var mDoNotChangeChildHeightLayoutParam = false

    private var mTouchHandler: TouchHandler? = null

    /**
     * ScrollView normally measures its child with an unspecified height. With the flag set, the
     * child's layout height is resolved against the parent spec. For example, a MATCH_PARENT child
     * under an exact 800 px parent with 20 px top and bottom padding gets exactly 760 px.
     */
    override fun measureChild(child: View, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        if (!mDoNotChangeChildHeightLayoutParam) {
            super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec)
        } else {
            val lp = child.layoutParams

            val childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec, paddingLeft + paddingRight, lp.width)
            val childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec, paddingTop + paddingBottom, lp.height)
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
        }
    }

    override fun measureChildWithMargins(child: View, parentWidthMeasureSpec: Int, widthUsed: Int, parentHeightMeasureSpec: Int, heightUsed: Int) {
        val lp = child.layoutParams as ViewGroup.MarginLayoutParams
        if (!mDoNotChangeChildHeightLayoutParam) {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed)
        } else {
            // Same resolution as measureChild, with margins and already used space also
            // subtracted.
            val childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec,
                    paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin + widthUsed, lp.width)
            val childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec,
                    paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin + heightUsed, lp.height)

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (childCount > 0) {
            val localContainer = getChildAt(0)
            val scrollViewHeight = measuredHeight
            val layoutParams = localContainer.layoutParams as FrameLayout.LayoutParams
            // Example: 1000 px of height with 20 px padding and 10 px margins on each side leaves
            // 940 px. A 600 px child is centered, and a 1200 px child sticks to the top. The child
            // must carry FrameLayout.LayoutParams.
            if (localContainer.measuredHeight < scrollViewHeight - paddingTop - paddingBottom - (layoutParams.topMargin + layoutParams.bottomMargin)) {
                layoutParams.gravity = Gravity.CENTER
            } else {
                layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
        }
    }

    /**
     * 响应空白区域的点击事件
     * 调用 [TouchHandler#onEmptyClick]
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val touchX = event.x.toInt()
        val touchY = event.y.toInt()
        val helpRect = Rect()
        val locationArray = IntArray(2)

        // Both rectangles come from window coordinates and are tested against the event's x and y.
        getLocationInWindow(locationArray)
        helpRect.set(locationArray[0], locationArray[1], locationArray[0] + width, locationArray[1] + height)
        if (helpRect.contains(touchX, touchY)) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                child.getLocationInWindow(locationArray)
                helpRect.set(locationArray[0], locationArray[1], locationArray[0] + child.width, locationArray[1] + child.height)
                if (helpRect.contains(touchX, touchY)) {
                    // A touch inside a child keeps the normal scrolling behavior.
                    return super.onTouchEvent(event)
                }
            }
            // The touch is consumed only when a handler is set; otherwise the empty touch gets
            // default handling.
            if (mTouchHandler != null) {
                mTouchHandler!!.onEmptyClick()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    fun setDoNotChangeChildHeightLayoutParam(doNotChangeChildHeightLayoutParam: Boolean) {
        mDoNotChangeChildHeightLayoutParam = doNotChangeChildHeightLayoutParam
        // The layout is requested again so the new measuring mode applies at once.
        requestLayout()
    }

    fun setTouchHandler(handler: TouchHandler) {
        mTouchHandler = handler
    }

    interface TouchHandler {
        fun onEmptyClick()
    }
}
