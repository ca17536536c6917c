/*
 * Shows a horizontally scrolling banner of items of type T in a RecyclerView, with a
 * PagerIndicatorView laid over its bottom centre, and subclasses supply the view holders through
 * createHolderCreator. Data goes into LoopBannerAdapter, while LoopBannerScaleHelper is attached
 * to the list and is asked for and given the current position. When the adapter can loop, every
 * public position is shifted by the real item count before it reaches the helper. setData is where
 * the helper gets attached. Auto-turning is an RxJava interval that advances one item per tick on
 * the main thread; it pauses on touch-down and on detach, and resumes on touch-up and on attach
 * while canAutoTurn is set.
 */
package com.tencent.calvaza.ui.loopbanner

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.calvaza.ui.PagerIndicatorView
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.loopbanner.listener.LoopBannerPageChangeListener
import com.tencent.calvaza.ui.loopbanner.listener.OnPageChangeListener
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.dip
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * 轮播控件,默认不会自动播放,需要调用startTurning设置播放间隔
 * 如果需要自动播放开启支持循环数据源才有意义
 */
abstract class LoopBannerView<T> : QMUIFrameLayout {

    /**
     * Attached to viewPager only in setData; it is read for currentItem and realCurrentItem and
     * receives the page-change listeners.
     */
    private val mLoopBannerScaleHelper: LoopBannerScaleHelper = LoopBannerScaleHelper()
    private val mPageAdapter: LoopBannerAdapter<T>
    private val viewPager: RecyclerView = RecyclerView(context)
    private val mIndicatorView: PagerIndicatorView
    private var onPageChangeListener: OnPageChangeListener? = null
    private var mPageChangeListener: LoopBannerPageChangeListener? = null
    /**
     * Non-null only while the interval timer is running; both pauseTurning and stopTurning cancel
     * and clear it.
     */
    private var mTimerSubscription: Subscription? = null
    /**
     * Last interval in milliseconds passed to startTurning, reused by tryToReStart; it is -1 until
     * startTurning is first called.
     */
    private var autoTurningTimeInterval = -1L
    /**
     * Whether auto-turning was requested; pausing leaves it true so attach or touch-up can resume,
     * and only stopTurning clears it.
     */
    private var canAutoTurn = false

    /**
     * The list is added first and the indicator afterwards, so the FrameLayout draws the indicator
     * on top of the pages.
     */
    constructor(context: Context) : super(context) {
        addView(viewPager, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        mPageAdapter = LoopBannerAdapter(createHolderCreator())
        viewPager.adapter = mPageAdapter
        // Any smoothScrollToPosition on this list goes through the slower scroller defined below
        // instead of the default one.
        viewPager.layoutManager = object : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
                val smoothScroller = TopSnappedSmoothScroller(recyclerView.context)
                smoothScroller.targetPosition = position
                startSmoothScroll(smoothScroller)
            }

            // 减慢平滑滚动的速度
            inner class TopSnappedSmoothScroller(context: Context) : LinearSmoothScroller(context) {
                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    // Milliseconds per pixel, twice the LinearSmoothScroller default of 25 per
                    // inch: at 480 dpi this is 50/480 ≈ 0.104 ms, so a 1080 px page takes about
                    // 112 ms before deceleration.
                    return 50f / displayMetrics.densityDpi
                }

                override fun getVerticalSnapPreference(): Int {
                    return LinearSmoothScroller.SNAP_TO_START
                }

            }
        }

        // Indicator colours come from the two white resources and its size from 3 dp and 8 dp; it
        // sits 12 dp above the bottom edge, centred.
        mIndicatorView = PagerIndicatorView(context)
        mIndicatorView.setColor(ContextCompat.getColor(context, R.color.config_color_50_white),
                ContextCompat.getColor(context, R.color.config_color_white))
        val size = context.dip(3)
        mIndicatorView.setCircleSize(size, context.dip(8))
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER
        layoutParams.bottomMargin = context.dip(12)
        addView(mIndicatorView, layoutParams)
    }

    /**
     * Repeats the one-argument constructor step for step; a change to either must be made in both.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addView(viewPager, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        mPageAdapter = LoopBannerAdapter(createHolderCreator())
        viewPager.adapter = mPageAdapter
        viewPager.layoutManager = object : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
                val smoothScroller = TopSnappedSmoothScroller(recyclerView.context)
                smoothScroller.targetPosition = position
                startSmoothScroll(smoothScroller)
            }

            // 减慢平滑滚动的速度
            inner class TopSnappedSmoothScroller(context: Context) : LinearSmoothScroller(context) {
                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    return 50f / displayMetrics.densityDpi
                }

                override fun getVerticalSnapPreference(): Int {
                    return LinearSmoothScroller.SNAP_TO_START
                }
            }
        }

        mIndicatorView = PagerIndicatorView(context)
        mIndicatorView.setColor(ContextCompat.getColor(context, R.color.config_color_50_white),
                ContextCompat.getColor(context, R.color.config_color_white))
        val size = context.dip(3)
        mIndicatorView.setCircleSize(size, context.dip(8))
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER
        layoutParams.bottomMargin = context.dip(12)
        addView(mIndicatorView, layoutParams)
    }


    fun showPageIndicator(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
        mIndicatorView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    abstract fun createHolderCreator(): LoopBannerAdapter.ViewHolderCreator


    /**
     * Sets the dot count to the real item count and registers a fresh LoopBannerPageChangeListener
     * on the helper, passing on any stored user listener so one set earlier keeps getting events.
     * Each notifyDataSetChanged calls this, so every data change replaces the previous indicator
     * listener.
     */
    fun setPageIndicator() {
        mIndicatorView.setPageCount(mPageAdapter.getRealItemCount())
        val listener = LoopBannerPageChangeListener(mIndicatorView)
        mLoopBannerScaleHelper.setOnPageChangeListener(listener)
        if (onPageChangeListener != null) {
            listener.setOnPageChangeListener(onPageChangeListener!!)
        }
        mPageChangeListener = listener
    }

    fun getCurrentItem(): Int {
        // Returns the helper's realCurrentItem, whereas turnToNext steps from the helper's
        // currentItem.
        return mLoopBannerScaleHelper.realCurrentItem
    }

    fun setOnItemClickListener(onItemClickListener: LoopBannerAdapter.OnItemClickListener) {
        mPageAdapter.setOnItemClickListener(onItemClickListener)
    }

    fun setOnPageChangeListener(onPageChangeListener: OnPageChangeListener) {
        // The listener is stored so a later setPageIndicator can pass it on; if the indicator
        // listener already exists it forwards to that, otherwise it goes straight to the helper.
        this.onPageChangeListener = onPageChangeListener
        mPageChangeListener?.setOnPageChangeListener(onPageChangeListener)
                ?: mLoopBannerScaleHelper.setOnPageChangeListener(onPageChangeListener)
    }

    /**
     * The adapter gets the data and the indicator and current item are reset before the helper's
     * first position is set and it is attached. With looping on and 5 items the first position is
     * 5; with looping off it is 0.
     */
    fun setData(datas: List<T>) {
        mPageAdapter.setData(datas)
        notifyDataSetChanged()
        mLoopBannerScaleHelper.setFirstItemPos(if (mPageAdapter.isCanLoop) datas.size else 0)
        mLoopBannerScaleHelper.attachToRecyclerView(viewPager)
    }

    //数据发生变化的时候需要调用此方法
    fun notifyDataSetChanged() {
        mPageAdapter.notifyDataSetChanged()
        setPageIndicator()
        // Resets the current item to the real item count when looping (5 for 5 items), otherwise
        // to 0.
        mLoopBannerScaleHelper.setCurrentItem(if (mPageAdapter.isCanLoop) mPageAdapter.getRealItemCount() else 0)
    }

    fun setFirstItemPos(position: Int) {
        // Converts a data index to an adapter position: with looping on and 4 items, position 1
        // becomes 5.
        mLoopBannerScaleHelper.setFirstItemPos(if (mPageAdapter.isCanLoop) position + mPageAdapter.getRealItemCount() else position)
    }

    fun setCurrentItem(position: Int, smoothScroll: Boolean) {
        // Same shift as setFirstItemPos: with looping on and 4 items, setCurrentItem(3, true)
        // targets position 7.
        mLoopBannerScaleHelper.setCurrentItem(if (mPageAdapter.isCanLoop) position + mPageAdapter.getRealItemCount() else position, smoothScroll)
    }

    fun setCanLoop(canLoop: Boolean) {
        // Changing the loop flag changes the position shift, so the indicator and current item are
        // reset through notifyDataSetChanged.
        mPageAdapter.isCanLoop = canLoop
        notifyDataSetChanged()
    }

    // 开启自动翻页
    fun startTurning(timeInterval: Long) {
        // A negative interval is ignored and leaves any running timer as it was.
        if (timeInterval < 0) return
        autoTurningTimeInterval = timeInterval
        // Cancels any previous timer first; because stopTurning also clears canAutoTurn, the flag
        // is set again right after.
        stopTurning()
        canAutoTurn = true
        // The first tick comes one full interval after subscribing; ticks the main thread cannot
        // keep up with are dropped, and each delivered tick runs turnToNext on the main thread.
        mTimerSubscription = Observable.interval(timeInterval, TimeUnit.MILLISECONDS).onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    turnToNext()
                }
    }

    // 停止自动翻页
    fun stopTurning() {
        canAutoTurn = false
        if (mTimerSubscription != null) {
            mTimerSubscription!!.unsubscribe()
            mTimerSubscription = null
        }
    }

    private fun turnToNext() {
        // Ticks do nothing unless auto-turning is requested; otherwise the helper's currentItem
        // plus one is scrolled to smoothly.
        if (canAutoTurn) {
            // 直接跳转下一项
            val nextItem = mLoopBannerScaleHelper.currentItem + 1
            mLoopBannerScaleHelper.setCurrentItem(nextItem, true)
        }
    }

    private fun pauseTurning() {
        // Unlike stopTurning, this keeps canAutoTurn and the interval so tryToReStart can resume.
        if (mTimerSubscription != null) {
            mTimerSubscription!!.unsubscribe()
            mTimerSubscription = null
        }
    }

    private fun tryToReStart() {
        if (canAutoTurn) {
            // startTurning cancels and recreates the timer, so the wait restarts from a full
            // interval.
            startTurning(autoTurningTimeInterval)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes auto-turning on re-attach only if it was requested before.
        tryToReStart()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the timer while detached so no ticks scroll the list off-screen.
        pauseTurning()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Pauses on ACTION_DOWN and resumes on up, cancel or outside; the event always goes on to
        // super, so touches still reach the list.
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // 有触摸，停止自动翻页
                if (canAutoTurn) {
                    pauseTurning()
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP, MotionEvent.ACTION_OUTSIDE -> {
                // 重新自动翻页
                if (canAutoTurn) {
                    tryToReStart()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

}
