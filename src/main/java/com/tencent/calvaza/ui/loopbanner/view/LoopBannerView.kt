/*
 * Shows a horizontally scrolling banner of pages, optionally looping, built by a holder creator
 * the subclass supplies. A dot indicator sits at the bottom centre, and an optional timer advances
 * the pages. Data goes through setData into LoopBannerAdapter, while positions and page-change
 * callbacks go through LoopBannerScaleHelper attached to the RecyclerView. When looping is on,
 * public positions are shifted by the real item count before reaching the helper. Auto-turning
 * uses an RxJava interval observed on the main thread; touches and window attach or detach pause
 * and resume it, keeping the canAutoTurn flag that only stopTurning clears.
 */
package com.tencent.calvaza.ui.loopbanner.view

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.a_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.PagerIndicatorView
import com.tencent.calvaza.ui.loopbanner.adapter.LoopBannerAdapter
import com.tencent.calvaza.ui.loopbanner.helper.LoopBannerScaleHelper
import com.tencent.calvaza.ui.loopbanner.listener.LoopBannerPageChangeListener
import com.tencent.calvaza.ui.loopbanner.listener.OnPageChangeListener

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.cd
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

public abstract class LoopBannerView<T> : QMUIFrameLayout {
    /**
     * Milliseconds between automatic turns; it stays -1 until startTurning receives a non-negative
     * value, and tryToReStart reuses it to resume with the same period.
     */
    private var autoTurningTimeInterval:Long = -1
    private val mLoopBannerScaleHelper = LoopBannerScaleHelper()
    private var onPageChangeListener: OnPageChangeListener? = null
    private var mPageChangeListener: LoopBannerPageChangeListener? = null
    private val mIndicatorView:PagerIndicatorView
    private val viewPager:RecyclerView
    private val mPageAdapter: LoopBannerAdapter<T>

    /**
     * Index among the real items as reported by the helper, not the raw adapter position that
     * turnToNext advances.
     */
    val currentItem:Int
        get() = mLoopBannerScaleHelper.getRealCurrentItem()

    /**
     * Called from both constructors before subclass property initialisers have run, so an
     * implementation cannot rely on the subclass's own fields being set yet.
     */
    abstract fun createHolderCreator(): LoopBannerAdapter.ViewHolderCreator

    public constructor(context: Context) : super(context){
        viewPager = RecyclerView(context)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the list fills the width and takes the
        // height of its pages.
        addView(viewPager, -1, -2)
        mPageAdapter = LoopBannerAdapter(createHolderCreator())
        viewPager.adapter = mPageAdapter
        viewPager.layoutManager = object :LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
                // Programmatic smooth scrolls, such as the timer's, go through this scroller, so
                // their speed is decided here rather than by the default scroller.
                val scroller = TopSnappedSmoothScroller(recyclerView.context)
                scroller.targetPosition = position;
                startSmoothScroll(scroller);
            }

            inner class TopSnappedSmoothScroller(context:Context):LinearSmoothScroller(context){

                override fun calculateSpeedPerPixel(displayMetrics:DisplayMetrics):Float {
                    // Milliseconds per pixel: at 480 dpi this is about 0.104, so scrolling across
                    // a 1080-pixel page takes roughly 112 ms.
                    return  50f / displayMetrics.densityDpi
                }

                override fun getVerticalSnapPreference():Int {
                    return SNAP_TO_START;
                }
            }
        }

        mIndicatorView = PagerIndicatorView(context)
        mIndicatorView.setColor(a_2.o(context, R.color.config_color_50_white), a_2.o(context, R.color.config_color_white))
        mIndicatorView.setCircleSize(cd.E(context, 3), cd.E(context, 8))
        // Added after the list so it is drawn on top of it, centred at the bottom with a margin.
        addView(mIndicatorView, FrameLayout.LayoutParams(-2, -2).apply {
            gravity= Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            bottomMargin = cd.E(context, 12)
        })
    }

    /**
     * Builds the same list, adapter, scroller and indicator as the one-argument constructor, so a
     * change to one must be repeated in the other.
     */
    public constructor(context: Context, attrs:AttributeSet?) : super(context, attrs){
        viewPager = RecyclerView(context)
        addView(viewPager, -1, -2)
        mPageAdapter = LoopBannerAdapter(createHolderCreator())
        viewPager.adapter = mPageAdapter
        viewPager.layoutManager = object :LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
                val scroller = TopSnappedSmoothScroller(recyclerView.context)
                scroller.targetPosition = position;
                startSmoothScroll(scroller);
            }

            inner class TopSnappedSmoothScroller(context:Context): LinearSmoothScroller(context){
                override fun calculateSpeedPerPixel(displayMetrics:DisplayMetrics): Float {
                    return 50f / displayMetrics.densityDpi
                }

                override fun getVerticalSnapPreference():Int{
                    return SNAP_TO_START;
                }
            }
        }

        mIndicatorView = PagerIndicatorView(context)
        mIndicatorView.setColor(a_2.o(context, R.color.config_color_50_white), a_2.o(context, R.color.config_color_white))
        mIndicatorView.setCircleSize(cd.E(context, 3), cd.E(context, 8))
        addView(mIndicatorView, FrameLayout.LayoutParams(-2, -2).apply {
            gravity= Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            bottomMargin = cd.E(context, 12)
        })
    }

    /**
     * The adapter and indicator are refreshed before the start position is set and the helper
     * attached. With looping on, the start is shifted by one data length, so five items start the
     * helper at position 5 instead of 0.
     */
    fun setData(datas: List<T>) {
        mPageAdapter.setData(datas)
        notifyDataSetChanged()
        mLoopBannerScaleHelper.setFirstItemPos(if (mPageAdapter.isCanLoop) datas.size else 0)
        mLoopBannerScaleHelper.attachToRecyclerView(viewPager)
    }

    fun setCanLoop(canLoop: Boolean) {
        mPageAdapter.isCanLoop = canLoop
        notifyDataSetChanged()
    }

    /**
     * Each call rebuilds the indicator's page-change listener and moves the helper back to the
     * first real item, so refreshing the data also resets the visible page.
     */
    fun notifyDataSetChanged() {
        mPageAdapter.notifyDataSetChanged()
        setPageIndicator()
        mLoopBannerScaleHelper.setCurrentItem(if (mPageAdapter.isCanLoop) mPageAdapter.realItemCount else 0)
    }

    fun showPageIndicator(show: Boolean) {
        mIndicatorView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * A fresh listener is created on every call, and the stored user listener is re-attached to it
     * so user callbacks survive the swap.
     */
    fun setPageIndicator() {
        mIndicatorView.setPageCount(mPageAdapter.realItemCount)
        val pageChangeListener = LoopBannerPageChangeListener(mIndicatorView)
        mLoopBannerScaleHelper.setOnPageChangeListener(pageChangeListener)
        val listener = onPageChangeListener
        if (listener != null) {
            pageChangeListener.setOnPageChangeListener(listener)
        }
        mPageChangeListener = pageChangeListener
    }

    fun setOnItemClickListener(onItemClickListener: LoopBannerAdapter.OnItemClickListener) {
        mPageAdapter.setOnItemClickListener(onItemClickListener)
    }

    /**
     * Kept in a field so setPageIndicator can forward it later; before any indicator listener
     * exists it goes to the helper directly, and setPageIndicator then replaces it with a
     * forwarding wrapper.
     */
    fun setOnPageChangeListener(onPageChangeListener: OnPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener
        if (mPageChangeListener != null) {
            mPageChangeListener!!.setOnPageChangeListener(onPageChangeListener)
        } else {
            mLoopBannerScaleHelper.setOnPageChangeListener(onPageChangeListener)
        }
    }

    /**
     * With looping on, the index is offset by the real count: item 2 of 5 becomes helper position
     * 7.
     */
    fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        mLoopBannerScaleHelper.setCurrentItem(if (mPageAdapter.isCanLoop) mPageAdapter.realItemCount + item else item, smoothScroll)
    }

    fun setFirstItemPos(pos: Int) {
        // Uses the same offset as setCurrentItem, so pos 0 of 5 looping items becomes helper
        // position 5.
        mLoopBannerScaleHelper.setFirstItemPos(if (mPageAdapter.isCanLoop) mPageAdapter.realItemCount + pos else pos)
    }


    private var canAutoTurn = false
    private var mTimerSubscription: Subscription? = null

    /**
     * 开始自动翻页
     *
     * @param autoTurningTimeInterval 自动翻页时间间隔
     */
    fun startTurning(autoTurningTimeInterval: Long) {
        // A negative interval is ignored and leaves any running timer untouched.
        if (autoTurningTimeInterval < 0) {
            return
        }
        this.autoTurningTimeInterval = autoTurningTimeInterval
        // Cancels an earlier timer so only one subscription ticks; because this also clears
        // canAutoTurn, the flag is set again right after.
        stopTurning()
        canAutoTurn = true
        // Ticks that arrive while the main thread is still busy are dropped rather than queued,
        // and turnToNext runs on the main thread.
        mTimerSubscription = Observable.interval(autoTurningTimeInterval, TimeUnit.MILLISECONDS).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe { turnToNext() }
    }

    /**
     * 跳到下一个item
     **/
    internal fun turnToNext() {
        if (!canAutoTurn) {
            return
        }
        // Works on the raw helper position rather than the real index, so the next page is simply
        // the following adapter position, scrolled smoothly.
        val currentItem = mLoopBannerScaleHelper.getCurrentItem()
        val nextItem = currentItem + 1
        mLoopBannerScaleHelper.setCurrentItem(nextItem, true)
    }

    /** 停止自动翻页  */
    fun stopTurning() {
        canAutoTurn = false
        if (mTimerSubscription != null) {
            mTimerSubscription!!.unsubscribe()
            mTimerSubscription = null
        }
    }

    /** 暂停自动翻页  */
    private fun pauseTurning() {
        // Unlike stopTurning, this keeps canAutoTurn true, which is what lets tryToReStart resume
        // the timer later.
        if (mTimerSubscription != null) {
            mTimerSubscription!!.unsubscribe()
            mTimerSubscription = null
        }
    }

    /** 尝试重新开始自动翻页  */
    private fun tryToReStart() {
        // Resumes with the last interval; startTurning cancels any timer still alive before
        // subscribing again.
        if (canAutoTurn) {
            startTurning(autoTurningTimeInterval)
        }
    }

    /**
     * A press pauses the timer, and release, cancel or an outside touch restart it with a full
     * interval. The event is always passed to super, so scrolling and clicks still reach the
     * children.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> if (canAutoTurn) {
                pauseTurning()
            }
            MotionEvent.ACTION_CANCEL ->
                if (canAutoTurn) {
                    tryToReStart()
                }
            MotionEvent.ACTION_UP ->
                if (canAutoTurn) {
                    tryToReStart()
                }
            MotionEvent.ACTION_OUTSIDE ->
                if (canAutoTurn) {
                    tryToReStart()
                }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        tryToReStart()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops ticking while off screen but keeps the flag, so onAttachedToWindow resumes the
        // timer.
        pauseTurning()
    }
}
