/*
 * A vertical reading list that turns taps and short flings into navigation callbacks and fixed
 * half-height scrolls. onTouchEvent passes every touch first to two GestureDetectors and then to
 * the nested-scroll RecyclerView parent. A tap outside the centre band is reported at once on
 * tap-up. A tap inside it waits for the double-tap detector to decide between single and double
 * tap. The inner GestureListener records whether a drag or fling was running, so the touch that
 * stops an inertial scroll is not reported as a navigation tap. onMeasure stores half the height
 * as the step used by smoothScrollByConst.
 */
package com.tencent.calvaza.comic.view.experimental

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopRecyclerView
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui.R

open class ComicRecyclerView : QMUIContinuousNestedTopRecyclerView, ThemeViewInf {
    /**
     * Its listener handles no double taps, so edge taps are reported as soon as the finger lifts;
     * it also tracks drags and flings.
     */
    private val mSingleTapGestureDetector: GestureDetector
    /**
     * SimpleOnGestureListener also receives double-tap callbacks, so a centre single tap is
     * confirmed only after the double-tap window has passed.
     */
    private val mDoubleTapGestureDetector: GestureDetector
    private var mNavigateGestureListener: NavigateGestureListener? = null
    /**
     * Half the height size from the last measure spec, for example 800 for a 1600 px spec; it
     * stays 0 until the first measure.
     */
    private var mShortScrollDist = 0
    /**
     * Set by GestureListener.onDown; while true, onSingleTap and the short-fling scroll do
     * nothing.
     */
    private var mIgnoreNextTap = false

    constructor(context: Context) : super(context) {

        setHasFixedSize(true)
        mSingleTapGestureDetector = GestureDetector(context, GestureListener())
        mDoubleTapGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                // A double tap is consumed only when a listener is set and the tap lies in the
                // centre band; otherwise it returns false.
                mNavigateGestureListener?.let {
                    if (isTouchCenter(e)) {
                        it.onDoubleTap(e)
                        return true
                    }
                }

                return false
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (isTouchCenter(e)) {
                    onSingleTap(e)
                    return true
                }
                return false
            }
        })
        // Item views that implement Recyclable are released when their holder is recycled.
        setRecyclerListener(ComicRecycleListener)
    }

    fun setNavigateGestureListener(navigateGestureListener: NavigateGestureListener) {
        mNavigateGestureListener = navigateGestureListener
    }

    /**
     * Returns true only when the tap is not being ignored and a listener exists to receive it.
     */
    private fun onSingleTap(e: MotionEvent): Boolean {
        if (!mIgnoreNextTap) {
            mNavigateGestureListener?.let {
                it.onSingleTap(e)
                return true
            }
        }

        return false
    }

    protected fun handleBeforeOnTouchEvent(e: MotionEvent): Boolean {
        // Non-short-circuit `or`, so both detectors see every event even when the first one
        // consumes it; otherwise the second detector's gesture state would go stale.
        return mSingleTapGestureDetector.onTouchEvent(e) or mDoubleTapGestureDetector.onTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // super.onTouchEvent always runs, so normal scrolling continues even when a detector
        // consumed the event.
        return handleBeforeOnTouchEvent(e) or super.onTouchEvent(e)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        mShortScrollDist = View.MeasureSpec.getSize(heightSpec) / 2
        super.onMeasure(widthSpec, heightSpec)
    }

    override fun updateTheme(i: Int) {
        setBackgroundColor(ThemeManager.getInstance().getColorInTheme(i, 1))
    }

    override fun getThemeViewId(): Int {
        return R.id.reader_empty_theme
    }

    /**
     * true scrolls by minus half the height, toward the start of the list. It is posted so it runs
     * after the current touch event has been handled.
     */
    open fun smoothScrollByConst(scrollDown: Boolean) {
        post {
            smoothScrollBy(0, if (scrollDown) -mShortScrollDist else mShortScrollDist)
        }
    }

    override fun interceptTheme(i: Int): Int {
        return super.interceptTheme(i)
    }

    /**
     * Throws UnsupportedOperationException for any layout manager that is not a
     * LinearLayoutManager, including none.
     */
    fun findFirstVisibleItemPosition(): Int {
        if (getLayoutManager() is LinearLayoutManager) {
            return (getLayoutManager() as LinearLayoutManager).findFirstVisibleItemPosition()
        }

        throw UnsupportedOperationException()
    }

    fun findLastVisibleItemPosition(): Int {
        if (getLayoutManager() is LinearLayoutManager) {
            return (getLayoutManager() as LinearLayoutManager).findLastVisibleItemPosition()
        }

        throw UnsupportedOperationException()
    }

    /**
     * With any other layout manager the call does nothing.
     */
    fun scrollToPositionWithOffset(position: Int, offset: Int) {
        if (getLayoutManager() is LinearLayoutManager) {
            (getLayoutManager() as LinearLayoutManager).scrollToPositionWithOffset(position, offset)
        }
    }

    private inner class GestureListener : GestureDetector.OnGestureListener {
        /**
         * Set by onScroll and onFling, and cleared on the next down or when a short fling is
         * turned into a constant scroll.
         */
        private var mInertiaScrolling = false

        override fun onDown(e: MotionEvent): Boolean {
            // Example: after a fling the list is still moving when the finger goes down again, so
            // the flag is true and the state is not idle; mIgnoreNextTap becomes true and that
            // touch only stops the list. Returning true keeps the detector tracking the gesture.
            mIgnoreNextTap = mInertiaScrolling && scrollState != RecyclerView.SCROLL_STATE_IDLE
            mInertiaScrolling = false
            mNavigateGestureListener?.onDown(e)
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            mInertiaScrolling = true
            if (!mIgnoreNextTap && e1 != null && e2 != null) {
                val deltaX = e2.x - e1.x
                val deltaY = e2.y - e1.y

                // Treated as a short fling when distance and velocity point the same way, the
                // vertical distance is under 300 and more than half the horizontal one. Example:
                // deltaY 200, deltaX 150, velocityY > 0 passes because 400 > 150; deltaY 350 does
                // not.
                if ((deltaY > 0 && velocityY > 0 || deltaY < 0 && velocityY < 0) && Math.abs(deltaY) < SMALL_FLING_SLOP && Math.abs(deltaY) * 2 > Math.abs(deltaX)) {
                    smoothScrollByConst(velocityY > 0)
                    // The constant scroll replaces inertia, so the next down is not treated as
                    // stopping a moving list.
                    mInertiaScrolling = false
                    return true
                }
            }
            return false
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            mInertiaScrolling = true
            return false
        }

        override fun onShowPress(e: MotionEvent) {

        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // Only edge taps are handled here; centre taps go to the double-tap detector's
            // onSingleTapConfirmed.
            return if (!isTouchCenter(e)) {
                onSingleTap(e)
            } else false

        }

        override fun onLongPress(e: MotionEvent) {

        }
    }

    /**
     * rawY is screen-relative but is compared with the view's own height. For a height of 2000 the
     * quarter is 500, so the tap is central when 500 < rawY < 1500, with both ends excluded.
     */
    fun isTouchCenter(e: MotionEvent): Boolean {
        val height = getHeight()
        val rawY = e.rawY
        val quarter = (height / 4).toFloat()
        return rawY > quarter && rawY < 3 * quarter
    }

    interface NavigateGestureListener {
        fun onDown(e: MotionEvent)
        fun onDoubleTap(e: MotionEvent)
        fun onSingleTap(e: MotionEvent)
    }

    companion object {
        // a fling whose vertical distance is below this does a short constant scroll
        private const val SMALL_FLING_SLOP = 300
    }
}
