/*
 * A vertically laid-out RecyclerView of comic pages that snaps through ComicSnapHelper and hands
 * pinch-zoom gestures to a ComicGestureListener. In onTouchEvent a ScaleGestureDetector sees every
 * event first. Once the accumulated scale moves at least 0.1 away from 1 over a ComicImageHolder,
 * zooming is handed to the listener. Each later scale factor goes straight to it until an up or
 * cancel event ends the hand-off. While the detector is in progress, RecyclerView's own scroll
 * handling is skipped. Logical touches go through a lazily built TouchHandler whose only candidate
 * wraps this container and calls back through superDispatchTouchEvent.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.comic.ComicReaderActionDelegate
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.comic.view.experimental.ComicRecyclerView
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui.recyclerview.NoBlinkItemAnimator
import kotlin.math.abs

class ComicPageContainer(context: Context) : ComicRecyclerView(context), ThemeViewInf, TouchInterface, TouchHandler.SuperDispatchTouchEvent {

    /**
     * Built on the first touch call; its single ChildTouchHandler wraps this container.
     */
    private val mTouchHandler: TouchHandler by lazy {
        val touchHandler = TouchHandler()
        touchHandler.setCandidates(mutableListOf(BasePageContainer.ChildTouchHandler(this)).toTypedArray())
        touchHandler
    }

    /**
     * 是否可以滚动
     * */
    var scrollable: Boolean = true

    /**
     * Layout manager with a default vertical orientation whose scrolling is gated by scrollable.
     * Setting scrollable to false stops scrolling on both axes while layout continues.
     */
    private val mLayoutManager = object : LinearLayoutManager(context) {
        override fun onFocusSearchFailed(focused: View, focusDirection: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): View? {
            // When focus search fails from an EditText, null means no other view takes focus.
            return if (focused is EditText) null else super.onFocusSearchFailed(focused, focusDirection, recycler, state)
        }

        override fun canScrollVertically(): Boolean {
            return scrollable && super.canScrollVertically()
        }

        override fun canScrollHorizontally(): Boolean {
            return scrollable && super.canScrollHorizontally()
        }

        // Children default to full width and wrap their content height.
        override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
            return RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
    private val mScaleDetector: ScaleGestureDetector

    /**
     * The value must be non-null and implement ComicSnapHelper.IAdapter, because of the cast. Each
     * assignment attaches a fresh snap helper before installing the adapter.
     */
    var pageAdapter: ComicPageAdapter? = null
        set(value) {
            field = value
            ComicSnapHelper(value as ComicSnapHelper.IAdapter).attachToRecyclerView(this)
            super.setAdapter(field)
        }

    private var mComicGestureListener: ComicGestureListener? = null
    private var mScaling = false

    fun setReaderActionHandler(pageViewAction: ComicReaderActionDelegate) {
        pageAdapter?.setReaderActionHandler(pageViewAction)
    }

    init {
        layoutManager = mLayoutManager
        itemAnimator = NoBlinkItemAnimator()
        mScaleDetector = ScaleGestureDetector(context, ScaleListener())
        // Disabling quick scale means only two-finger pinches start a scale.
        mScaleDetector.isQuickScaleEnabled = false
    }

    override fun cancel() {
        mTouchHandler.cancel()
    }

    /**
     * Gives the touch handler access to the superclass dispatch path.
     */
    override fun superDispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        return mTouchHandler.onLogicTouchEvent(ev)
    }

    override fun interceptTouch(event: MotionEvent): Boolean {
        return mTouchHandler.interceptTouch(event)
    }

    fun setGestureListener(comicGestureListener: ComicGestureListener) {
        mComicGestureListener = comicGestureListener
    }

    /**
     * True while the list is being dragged or is settling.
     */
    fun isScrolling() = scrollState != RecyclerView.SCROLL_STATE_IDLE

    /**
     * The scale detector sees each event first, and up or cancel ends an active zoom hand-off. The
     * list scrolls only when no scale is in progress, and the two results are OR'd.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        var result = mScaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mScaling) {
                    onScaleEnd()
                }
            }
        }
        if (!mScaleDetector.isInProgress) {
            result = result or super.onTouchEvent(event)
        }
        return result
    }

    private inner class ScaleListener : ScaleGestureDetector.OnScaleGestureListener {

        /**
         * 缩放手势达到的最小尺寸
         * */
        private val MIN_SCALE_THRESHOLD = 0.1f

        //缩放累计
        private var mScaleAccumulation: Float = 0f

        /**
         * Before hand-off, scale factors are multiplied into the accumulator that onScaleBegin set
         * to 1. For example, 1.05 then 1.06 gives 1.113, and |0.113| ≥ 0.1 starts the hand-off;
         * 0.95 then 0.94 gives 0.893, which also passes. With no listener, no child or a non-image
         * child, it returns true without setting mScaling, so accumulation continues on the next
         * event.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (!mScaling) {
                mScaleAccumulation *= detector.scaleFactor
                if (abs(mScaleAccumulation - 1) >= MIN_SCALE_THRESHOLD) {
                    val focusView = findChildViewUnder(detector.focusX, detector.focusY) ?: return true
                    mComicGestureListener?.run {
                        val holder = getChildViewHolder(focusView)
                        if (holder is ComicImageHolder) {
                            onScaleBegin(holder.mReaderPage, focusView, detector.focusX, detector.focusY)
                        } else {
                            return true
                        }
                    } ?: return true
                    mScaling = true
                }
            } else {
                // After hand-off, each per-event factor is forwarded raw, not accumulated.
                mComicGestureListener?.onScale(detector.scaleFactor, detector.focusX, detector.focusY)
            }
            return true
        }

        /**
         * Returning false makes the detector ignore the gesture unless a listener is set and the
         * focus point lies on a ComicImageHolder. On success the hand-off state is reset.
         */
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            val focusView = findChildViewUnder(detector.focusX, detector.focusY)
            if (focusView != null && mComicGestureListener != null) {
                val holder = getChildViewHolder(focusView)
                if (holder !is ComicImageHolder) {
                    return false
                }
            } else {
                return false
            }
            mScaling = false
            mScaleAccumulation = 1f
            return true
        }

        /**
         * Ending is handled from onTouchEvent on up or cancel instead.
         */
        override fun onScaleEnd(detector: ScaleGestureDetector) {

        }
    }

    /**
     * Clearing the flag means the next pinch must cross the threshold again before the listener
     * hears from it.
     */
    private fun onScaleEnd() {
        mScaling = false
        mComicGestureListener?.onScaleEnd()
    }

    /**
     * Receives one onScaleBegin with the page and view, then raw per-event factors, then
     * onScaleEnd on up or cancel.
     */
    interface ComicGestureListener {
        fun onScaleBegin(readerPage: ReaderPage?, view: View, focusX: Float, focusY: Float)
        fun onScale(scaleFactor: Float, focusX: Float, focusY: Float)
        fun onScaleEnd()
    }
}
