/*
 * Reports taps on the list's empty area to `onBlankClick` and passes real size changes to an
 * `OnSizeChangeListener`. In `onTouchEvent`, a gesture detector spots a single tap. A child that
 * implements `IPopupBlackHandler` decides from child-local coordinates whether the tap is blank,
 * and an empty spot is blank. A press whose release is not a tap but lands on empty space also
 * counts.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.GestureDetectorCompat
import com.tencent.calvaza.ui.base.WRRecyclerView

open class PopupRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WRRecyclerView(context, attrs) {

    /**
     * Only single-tap-up returns true, so a true result from the detector marks the event as a
     * completed tap.
     */
    private val mGestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return true
        }
    })
    /**
     * 该View大小改变的回调
     */
    private var mOnSizeChangeListener: OnSizeChangeListener? = null

    /**
     * Null disables all blank-click handling, and touches then reach the RecyclerView normally.
     */
    var onBlankClick: (() -> Unit)? = null

    /**
     * Set on a down the detector did not claim, and cleared on up or cancel.
     */
    private var outsideActionDown = false

    interface OnSizeChangeListener {
        /**
         * 回调
         *
         * @param w 改变后View的宽
         * @param h 改变后View的高
         * @param oldw 改变前View的宽
         * @param oldh 改变前View的高
         */
        fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
    }

    fun setOnSizeChangeListener(onSizeChangeListener: OnSizeChangeListener) {
        mOnSizeChangeListener = onSizeChangeListener
    }

    fun <T : View> T.lparams(
        width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        height: Int = ViewGroup.LayoutParams.MATCH_PARENT
    ): T {
        this.layoutParams = ViewGroup.LayoutParams(width, height)
        return this
    }

    /**
     * The init block runs on `FrameLayout.LayoutParams`, but is typed as plain
     * `ViewGroup.LayoutParams`.
     */
    fun <T : View> T.lparams(
        width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        height: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        init: ViewGroup.LayoutParams.() -> Unit
    ): T {
        val params = FrameLayout.LayoutParams(width, height)
        params.init()
        this.layoutParams = params
        return this
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Resizing 100x200 to 100x200 is skipped. Any change in width or height notifies.
        if (mOnSizeChangeListener != null && (w != oldw || oldh != h)) {
            mOnSizeChangeListener!!.onSizeChanged(w, h, oldw, oldh)
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (mGestureDetector.onTouchEvent(e)) {
            // With no child under the point, the tap is blank. A child that does not implement the
            // handler interface never is.
            val flag = findChildViewUnder(e.x, e.y)?.run {
                if (this !is IPopupBlackHandler) {
                    false
                } else {
                    // 转换为子View内的坐标
                    val parentBias = MotionEvent.obtain(e)
                    // Adds `scrollX - left` to reach child space: `left` 50, `scrollX` 0, tap x 80
                    // gives 30.
                    parentBias.offsetLocation((this@PopupRecyclerView.scrollX - left).toFloat(), (this@PopupRecyclerView.scrollY - top).toFloat())
                    val result = isTouchOnBlack(parentBias)
                    parentBias.recycle()
                    result
                }
            } ?: true

            if (flag) {
                onBlankClick?.run {
                    this.invoke()
                    // Returning here skips `super`, so the RecyclerView never sees this event.
                    return true
                }
            }
        } else if (e.action == MotionEvent.ACTION_DOWN) {
            outsideActionDown = true
        } else if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) {
            if (outsideActionDown) {
                // A release over a child, or with no callback, just resets the flag below.
                if (findChildViewUnder(e.x, e.y) == null) {
                    onBlankClick?.run {
                        outsideActionDown = false
                        this.invoke()
                        return true
                    }
                }
            }
            outsideActionDown = false
        }

        return super.onTouchEvent(e)
    }
}

/** The call form of [PopupRecyclerView.onBlankClick], as `setOnBlankClick { ... }`. */
fun PopupRecyclerView.setOnBlankClick(onBlankClick: (() -> Unit)?) {
    this.onBlankClick = onBlankClick
}
