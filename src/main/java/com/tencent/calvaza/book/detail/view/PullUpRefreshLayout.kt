/*
 * Implements a pull-up-to-refresh container around a content view, which is the first child that
 * is not the refresh view. When the content cannot scroll further toward its bottom, upward drags
 * move the content to a negative offset. Those drags arrive as raw touches or as nested-scroll
 * callbacks, and both go through moveTargetViewTo, which clamps the offset, slides the refresh
 * view into the revealed gap and notifies the hooks and the listener. On release, finishPull
 * starts a Scroller fling or scroll and sets bits in mScrollFlag. computeScroll then animates
 * frame by frame and consumes those bits to snap back, settle, start refreshing or hand leftover
 * velocity to the content.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Scroller
import androidx.core.view.ViewCompat
import androidx.core.view.NestedScrollingParent
import androidx.core.view.NestedScrollingParentHelper
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.c.f
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedScrollLayout
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout
import com.qmuiteam.qmui.widget.section.QMUIStickySectionLayout
import com.tencent.calvaza.eink.R

/**
 * 上拉刷新布局。
 *
 * mScrollFlag 控制 computeScroll 中的后续移动
 */
open class PullUpRefreshLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.QMUIPullRefreshLayoutStyle
) : ViewGroup(context, attrs, defStyleAttr), NestedScrollingParent {

    /**
     * The FLAG_ constants are distinct bits, so finishPull can OR several of them into
     * mScrollFlag. computeScroll then consumes one bit per frame, in a fixed priority order.
     */
    companion object {
        private val TAG = PullUpRefreshLayout::class.java.simpleName
        ///////////////////////////标记
        /**
         * 回弹到初始位置
         */
        private const val FLAG_NEED_SCROLL_TO_INIT_POSITION = 1
        /**
         * 回弹到刷新位置
         */
        private const val FLAG_NEED_SCROLL_TO_REFRESH_POSITION = 2
        /**
         * 刷新
         */
        private const val FLAG_NEED_DO_REFRESH = 4
        /**
         * 将剩余速度交给 targetView(deliver velocity)
         */
        private const val FLAG_NEED_DELIVER_VELOCITY = 8

        /**
         * Sentinel stored in mActivePointerId after UP or CANCEL, meaning no pointer is being
         * tracked.
         */
        private const val INVALID_POINTER = -1

        /**
         * 默认的判断是否可以滚动的方法
         */
        fun defaultCanScrollDown(target: View?): Boolean {
            // Walks inward through wrapper layouts until it reaches a view it can test directly. A
            // null target ends the loop and yields false, which lets the layout treat the content
            // as already at its bottom.
            var curView: View? = target
            while (curView != null) {
                if (curView is QMUIContinuousNestedScrollLayout) {
                    // For the continuous nested layout only its currentScroll is consulted: any
                    // positive scroll counts as scrollable, and the layout then stays out of the
                    // gesture.
                    return curView.currentScroll > 0
                } else if (curView is QMUIStickySectionLayout) {
                    // A sticky-section layout is not tested itself; the loop repeats on its inner
                    // RecyclerView.
                    curView = curView.recyclerView
                    continue
                } else if (Build.VERSION.SDK_INT < 14) {
                    if (curView is AbsListView) {
                        val absListView = curView
                        return if (absListView.childCount > 0) {
                            if (absListView.lastVisiblePosition >= absListView.childCount) {
                                val lastView = absListView.getChildAt(absListView.childCount - 1)
                                lastView.bottom > absListView.bottom
                            } else {
                                true
                            }
                        } else {
                            false
                        }
                    } else {
                        return curView.canScrollVertically(1) || curView.measuredHeight - curView.scrollY > curView.bottom
                    }
                } else {
                    // canScrollVertically(1) asks whether the content can still scroll toward its
                    // bottom. True here makes both touch handlers and onNestedScroll leave the
                    // gesture to the content.
                    return curView.canScrollVertically(1)
                }
            }
            return false
        }
    }

    /**
     * 检测是否可以向下滚动的回调，复杂的控件内部结构可能需要，务必使用正确，否则手势将产生异常
     */
    interface OnChildScrollDownCallback {
        /**
         * @param parent 父View
         * @param child  实际上被滚动的View
         * @return 是否可以向下滚动
         */
        fun canChildScrollDown(parent: PullUpRefreshLayout, child: View?): Boolean
    }

    /**
     * Refers to the same object as mRefreshView, cast in addRefreshView. Every refresh, stop and
     * pull notification goes through this reference, so it must be assigned before the first move.
     */
    private lateinit var mIRefreshView: com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout.a_2                            // 刷新view
    /**
     * First read during construction, by addRefreshView in init, so createRefreshView runs while
     * the object is still being built.
     */
    private val mRefreshView: View by lazy {
        createRefreshView() // 刷新view
    }
    // startDragging
    private lateinit var mNestedScrollingParentHelper: NestedScrollingParentHelper   // 嵌套children滚动
    /**
     * Set by ensureTargetView the first time a non-refresh child is found. moveTargetViewTo
     * dereferences it with !!, so moves before that point throw.
     */
    internal var mTargetView: View? = null                  // 内容控件(list, webView, custom)
    private var mActivePointerId = INVALID_POINTER           // 活跃的pointerId
    private var mIsDragging = false         // 是否拖动
    /**
     * Y of the last move that was applied. The per-move delta in onTouchEvent is measured from
     * here and then advanced to the current y.
     */
    private var mLastMotionY = 0.0f
    /**
     * Start point of a drag, set by startDragging one mTouchSlop below the down position;
     * mLastMotionY starts from the same value.
     */
    private var mInitialMotionY = 0.0f
    private var mInitialDownX = 0.0f
    private var mInitialDownY = 0.0f

    /**
     * May be replaced in onMeasure by the content's measured height whenever
     * mAutoCalculateRefreshInitOffset is true.
     */
    private var mRefreshInitOffset: Int = 0                 // 刷新view初始位置(parent view bounds)
    private var mRefreshEndOffset: Int = 0                 // 刷新view刷新时的位置(parent view bounds)
    private var mTargetInitOffset: Int = 0                 // targetView 初始位置(parent view bounds)
    private var mTargetRefreshOffset: Int = 0                 // targetView 刷新位置(parent view bounds)
    private var mEqualTargetRefreshOffsetToRefreshViewHeight: Boolean = false// 是否令 mTargetRefreshOffset = -mRefreshView 的高度
    private var mAutoCalculateRefreshInitOffset = true       // 刷新view的初始位置自动计算(为 targetView 的高度)
    private var mAutoCalculateRefreshEndOffset = true       // 刷新view的结束位置自动计算(为 targetView 的高度 + (mTargetRefreshOffset - 刷新view高度)/2 )
    private var mSafeDisallowInterceptTouchEvent: Boolean = false//安全地禁止拦截touchEvent
    private var mChildScrollDownCallback: PullUpRefreshLayout.OnChildScrollDownCallback? = null//用于判断child是否可以滚动
    /**
     * Bit set of FLAG_ values. 0 means no follow-up action is pending, and onNestedScroll and
     * dispatchTouchEvent test for exactly 0 before acting.
     */
    internal var mScrollFlag: Int = 0                 // 移动状态的mark , 用于控制 computeScroll 中的后续动作
    private var mVelocityTracker: VelocityTracker? = null     // 计算fling的速度
    // init
    private var mRefreshZIndex = -1
    /**
     * Current top of the refresh view, measured from the layout's top edge without padding.
     * onLayout places the view here, and moveTargetViewTo shifts it by the difference.
     */
    private var mRefreshCurrentOffset = 0
    /**
     * Added to the content's padded top in onLayout. Moves through calculateTargetOffset keep it
     * at or below mTargetInitOffset, so a pull makes it negative.
     */
    private var mTargetCurrentOffset = 0              // targetView current offset
    private var mListener: com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout.c_2? = null               // PullRefreshListener
    private var mDragRate = 0.65f
    /**
     * Compared with the content offset in finishPull to decide whether a slow or upward release
     * should carry on to the refresh position.
     */
    private var mAutoScrollToRefreshMinOffset = -1// 松开手后自动滚动至刷新位置的阈值, < 0 时不生效
    private var mEnableOverPull = true// 是否允许越过RefreshOffset
    private var mRefreshOffsetCalculator: com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout.d =
            PullUpRefreshLayout.DefaultPullUpRefreshOffsetCalculator() // refreshView计算器
    // velocity(fling)
    private var mMaxVelocity = 0f // 最大速度
    private var mMiniVelocity = 0f // 最小速度
    // touchSlop
    private var mSystemTouchSlop = 0    // 最小滚动的距离(移动和点击)
    private var mTouchSlop = 0          // 由 mSystemTouchSlop 换算
    private lateinit var mScroller: Scroller // 控制滚动
    private var mNestedScrollInProgress = false//是否正在进行嵌套滚动
    /**
     * When true, onStopNestedScroll and onNestedPreFling skip finishPull, so a gesture begun
     * during a refresh does not re-run the release logic.
     */
    private var mNestScrollDurationRefreshing = false // ACTION_DOWN 时是否处于刷新状态
    /**
     * Only one pending action is held: a second call made before the content is found replaces the
     * first.
     */
    private var mPendingRefreshDirectlyAction: Runnable? = null // 挂起等待的动作(direct refresh)
    private var mDisableNestScrollImpl = false//是否禁用NestScroll的实现
    /**
     * 是否已经处于刷新状态
     */
    private var mIsRefreshing = false

    /**
     * Reads fling and touch-slop limits from ViewConfiguration, creates the Scroller, adds the
     * refresh view and then applies the styled attributes.
     */
    init {
        setWillNotDraw(false)
        val vc = ViewConfiguration.get(context)
        mMaxVelocity = vc.scaledMaximumFlingVelocity.toFloat()
        mMiniVelocity = vc.scaledMinimumFlingVelocity.toFloat()
        mSystemTouchSlop = vc.scaledTouchSlop
        mTouchSlop = f.u(context, mSystemTouchSlop)
        mScroller = Scroller(context)
        mScroller.setFriction(getScrollerFriction())
        addRefreshView()
        // Needed for the framework to consult getChildDrawingOrder, which draws the refresh view
        // above the content.
        setChildrenDrawingOrderEnabled(true)
        mNestedScrollingParentHelper = NestedScrollingParentHelper(this)

        // 样式属性按索引读取
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.QMUIPullRefreshLayout, defStyleAttr, 0)
        // Integer.MIN_VALUE is used as a "not set" default for the two refresh offsets, so an
        // absent attribute turns on automatic calculation in the next lines.
        try {
            mRefreshInitOffset = array.getDimensionPixelSize(4, Integer.MIN_VALUE)
            mRefreshEndOffset = array.getDimensionPixelSize(3, Integer.MIN_VALUE)
            mTargetInitOffset = array.getDimensionPixelSize(5, 0)
            mTargetRefreshOffset = array.getDimensionPixelSize(6, f.dp2px(getContext(), -72))
            // Automatic when the attribute is absent or its boolean asks for it. In that case
            // onMeasure overwrites the value with the content height.
            mAutoCalculateRefreshInitOffset = mRefreshInitOffset == Integer.MIN_VALUE || array.getBoolean(1, false)
            mAutoCalculateRefreshEndOffset = mRefreshEndOffset == Integer.MIN_VALUE || array.getBoolean(0, false)
            mEqualTargetRefreshOffsetToRefreshViewHeight = array.getBoolean(2, false)
        } finally {
            array.recycle()
        }
        // Both views start at their initial offsets, which onLayout uses for the first placement.
        mRefreshCurrentOffset = mRefreshInitOffset
        mTargetCurrentOffset = mTargetInitOffset
    }

    /**
     * 获取刷新的初始位置
     */
    val refreshInitOffset: Int
        get() = mRefreshInitOffset

    /**
     * 获取刷新的刷新时位置
     */
    val refreshEndOffset: Int
        get() = mRefreshEndOffset

    /**
     * 获取刷新的目标初始位置
     */
    val targetInitOffset: Int
        get() = mTargetInitOffset


    /**
     * 获取刷新的目标刷新时位置
     */
    var targetRefreshOffset: Int
        get() = mTargetRefreshOffset
        set(targetRefreshOffset) {
            // Clearing the flag keeps onMeasure from overwriting the explicit value with the
            // negated refresh-view height.
            this.mEqualTargetRefreshOffsetToRefreshViewHeight = false
            this.mTargetRefreshOffset = targetRefreshOffset
        }

    /**
     * 获取内容控件
     */
    val targetView: View?
        get() = mTargetView

    val isDragging: Boolean
        get() = mIsDragging

    /**
     * 添加上拉更新监听
     * @param listener 更新事件回调
     */
    fun setOnPullListener(listener: com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout.c_2) {
        this.mListener = listener
    }

    /**
     * When true, onStartNestedScroll refuses every nested scroll, so only raw touch handling moves
     * the content.
     */
    fun setDisableNestScrollImpl(disableNestScrollImpl: Boolean) {
        mDisableNestScrollImpl = disableNestScrollImpl
    }

    /**
     * 拉动时的阻尼系数(越小， 阻力越大)[0->1]
     */
    fun setDragRate(rate: Float) {
        this.mDisableNestScrollImpl = true
        this.mDragRate = rate
    }

    /**
     * Once set, this callback replaces defaultCanScrollDown inside canChildScrollDown for every
     * gate check.
     */
    fun setChildScrollUpCallback(childScrollDownCallback: PullUpRefreshLayout.OnChildScrollDownCallback) {
        this.mChildScrollDownCallback = childScrollDownCallback
    }

    /**
     * 获取滚动的摩檫系数
     */
    protected fun getScrollerFriction(): Float {
        return ViewConfiguration.getScrollFriction()
    }

    /**
     * 松开手时自动滚动至刷新位置的Y轴坐标, 设置 < 0 则不会自动滚动
     */
    fun setAutoScrollToRefreshMinOffset(autoScrollToRefreshMinOffset: Int) {
        // Used only in finishPull: an upward release that stops short can still settle at the
        // refresh position if the offset passes this value, and a negative value turns that off.
        mAutoScrollToRefreshMinOffset = autoScrollToRefreshMinOffset
    }


    /**
     * 支持自定义RefreshView
     * @return 默认使用[QMUIPullRefreshLayout.RefreshView]
     */
    protected open fun createRefreshView(): View {
        // The returned view must also implement the type held by mIRefreshView, or addRefreshView
        // throws during construction.
        return QMUIPullRefreshLayout.RefreshView(getContext())
    }

    /**
     * 添加refreshView
     */
    private fun addRefreshView() {
        // Rejects a refresh view that cannot receive the doRefresh, stop and onPull calls made
        // through mIRefreshView.
        if (mRefreshView !is QMUIPullRefreshLayout.a_2) {
            throw RuntimeException("refreshView must be a instance of IRefreshView")
        }
        mIRefreshView = mRefreshView as QMUIPullRefreshLayout.a_2
        // Supplies WRAP_CONTENT params when the created view has none, so measureChild in
        // onMeasure has params to read.
        if (mRefreshView.layoutParams == null) {
            // 默认使用这个 layoutParams
            mRefreshView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        addView(mRefreshView)
    }

    /**
     * 自定义 轨迹计算器
     *
     */
    fun setRefreshOffsetCalculator(refreshOffsetCalculator: com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout.d) {
        mRefreshOffsetCalculator = refreshOffsetCalculator
    }

    /**
     * Moves the refresh view to the last drawing slot and shifts the children after it down one
     * slot. With 3 children and the refresh view at index 0, the mapping is 0→2, 1→0 and 2→1, so
     * the refresh view is drawn on top.
     */
    override fun getChildDrawingOrder(childCount: Int, i: Int): Int {
        if (mRefreshZIndex < 0) {
            return i
        }
        if (i == mRefreshZIndex) {
            return childCount - 1
        }
        return if (i > mRefreshZIndex) {
            i - 1
        } else i
    }


    /**
     * 是否特殊情况下时调用  [.requestDisallowInterceptTouchEvent]
     */
    fun openSafeDisallowInterceptTouchEvent() {
        // One-shot switch: the next requestDisallowInterceptTouchEvent call is always forwarded to
        // the parent, and the switch then turns itself off.
        mSafeDisallowInterceptTouchEvent = true
    }

    /**
     * Apart from the one-shot case, the request is forwarded only when the content is null, or
     * when it has nested scrolling enabled and is not an AbsListView below Lollipop.
     */
    override fun requestDisallowInterceptTouchEvent(b: Boolean) {
        if (mSafeDisallowInterceptTouchEvent) {
            super.requestDisallowInterceptTouchEvent(b)
            mSafeDisallowInterceptTouchEvent = false
        }
        val mTargetView = this.mTargetView
        // 5.0 以下的 AbsListView 不向上传递
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || mTargetView !is AbsListView) && (mTargetView == null || ViewCompat.isNestedScrollingEnabled(mTargetView!!))) {
            super.requestDisallowInterceptTouchEvent(b)
        }
    }

    /**
     * onMeasure, onLayout 注意![目前只对直接子view作measure和layout]
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the content and the refresh view are measured; the content gets exactly the padded
        // size of this layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        ensureTargetView()
        if (mTargetView == null) {
            return
        }
        mTargetView!!.measure(
                MeasureSpec.makeMeasureSpec(
                        measuredWidth - paddingLeft - paddingRight, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        measuredHeight - paddingTop - paddingBottom, MeasureSpec.EXACTLY))
        // The refresh view is measured against this layout's own specs, so its WRAP_CONTENT size
        // is bounded by the parent.
        measureChild(mRefreshView, widthMeasureSpec, heightMeasureSpec)
        // 记录 refreshView 的索引, 供 getChildDrawingOrder 使用
        var refreshZIndex = -1
        for (i in 0 until childCount) {
            if (getChildAt(i) === mRefreshView) {
                refreshZIndex = i
                break
            }
        }
        mRefreshZIndex = refreshZIndex

        // The derived offsets below depend on the refresh view's height, so they are recomputed on
        // every measure pass.
        val refreshHeight = mRefreshView.measuredHeight

        /*
         * TargetRefreshOffset
         */

        // 如果自动计算
        if (mAutoCalculateRefreshInitOffset && mRefreshInitOffset != mTargetView!!.measuredHeight) {
            // Resets the current refresh offset too, so the next layout puts the hidden refresh
            // view just below the content's bottom edge.
            mRefreshInitOffset = mTargetView!!.measuredHeight
            mRefreshCurrentOffset = mRefreshInitOffset
        }
        if (mEqualTargetRefreshOffsetToRefreshViewHeight) {
            mTargetRefreshOffset = -refreshHeight
        }

        /*
         *  EndOffset
         */
        if (mAutoCalculateRefreshEndOffset) {
            // Centres the refresh view in the gap a full pull opens. For example, with content
            // 1000, a target refresh offset of -72 and a refresh height 40, the end offset is 1000
            // + (-112)/2 = 944. That view spans 944–984, centred between the pulled content bottom
            // 928 and 1000.
            mRefreshEndOffset = mTargetView!!.measuredHeight + (mTargetRefreshOffset - refreshHeight) / 2
        }
    }

    /**
     * Places the content at its padded rect shifted by mTargetCurrentOffset, so a remeasure keeps
     * the current pull.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = measuredWidth
        val height = measuredHeight

        if (childCount == 0) {
            return
        }

        ensureTargetView()
        if (mTargetView == null) {
            return
        }

        val childLeft = paddingLeft
        val childTop = paddingTop
        val childWidth = width - paddingLeft - paddingRight
        val childHeight = height - paddingTop - paddingBottom

        mTargetView!!.layout(childLeft, childTop + mTargetCurrentOffset, childLeft + childWidth, childTop + childHeight + mTargetCurrentOffset)

        val refreshViewWidth = mRefreshView.measuredWidth
        val refreshViewHeight = mRefreshView.measuredHeight
        // The refresh view is centred horizontally, and its top is mRefreshCurrentOffset from the
        // layout's top edge, with no padding applied.
        mRefreshView.layout(width / 2 - refreshViewWidth / 2, mRefreshCurrentOffset, width / 2 + refreshViewWidth / 2, mRefreshCurrentOffset + refreshViewHeight)
    }

    /**
     * Takes over only once startDragging sees a clear vertical move beyond the slop, and only
     * while the content sits at its bottom and no nested scroll is running.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

        ensureTargetView()

        val action = ev.action

        // Abnormal state
        if (!isEnabled || canChildScrollDown() || mNestedScrollInProgress) {
            // Returning false leaves the gesture with the content, for example while the list can
            // still scroll toward its end.
            return false
        }

        when (action) {
            // Records where the gesture starts; startDragging measures every later move against
            // this point.
            MotionEvent.ACTION_DOWN -> {
                mIsDragging = false
                mActivePointerId = ev.getPointerId(0)
                val index = ev.findPointerIndex(mActivePointerId)
                if (index < 0) {
                    return false
                }
                mInitialDownX = ev.getX(index)
                mInitialDownY = ev.getY(index)
            }

            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = ev.findPointerIndex(mActivePointerId)
                if (pointerIndex < 0) {
                    Log.e(TAG, "Got ACTION_MOVE event but have an invalid active pointer id.")
                    return false
                }
                val x = ev.getX(pointerIndex)
                val y = ev.getY(pointerIndex)
                startDragging(x, y)
            }

            // When the active finger lifts, tracking switches to another finger so that later
            // moves still find a valid pointer index.
            MotionEvent.ACTION_POINTER_UP -> onSecondaryPointerUp(ev)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mIsDragging = false
                mActivePointerId = INVALID_POINTER
            }
        }
        // True from the first qualifying move on, which makes the framework route the rest of the
        // gesture to onTouchEvent.
        return mIsDragging
    }

    /**
     * Moves the content by the damped finger delta while dragging, and on ACTION_UP passes the
     * release velocity to finishPull.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action

        // Abnormal state
        if (!isEnabled || canChildScrollDown() || mNestedScrollInProgress) {
            StringBuilder("fast end onTouchEvent: isEnabled = ").append(isEnabled).append("; canChildScrollUp = ").append(canChildScrollDown()).append(" ; mNestedScrollInProgress = ").append(mNestedScrollInProgress)
            return false
        }
        // Each event that passes the gate is added to the tracker, so the velocity computed on
        // ACTION_UP covers the whole drag.
        acquireVelocityTracker(ev)// 记录速度

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                mIsDragging = false
                // A new touch clears pending flags and stops any running animation, so the finger
                // takes over the content where it stands.
                mScrollFlag = 0
                if (!mScroller.isFinished) {
                    mScroller.abortAnimation()
                }
                mActivePointerId = ev.getPointerId(0)
            }

            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = ev.findPointerIndex(mActivePointerId)
                if (pointerIndex < 0) {
                    Log.e(TAG, "onTouchEvent Got ACTION_MOVE event but have an invalid active pointer id.")
                    return false
                }
                val x = ev.getX(pointerIndex)
                val y = ev.getY(pointerIndex)

                startDragging(x, y)

                if (mIsDragging) {
                    // The finger delta is scaled by mDragRate. For example, a 20 px move with rate
                    // 0.65 gives 13 px; a negative value means the finger moved up and pulls the
                    // content further up.
                    var offsetY = (y - mLastMotionY) * mDragRate
                    if (offsetY <= 0f) {// 向上拖动
                        moveTargetView(offsetY, true)
                    } else {
                        // A downward move first brings the content back toward its initial offset.
                        // moveTargetView returns only the part actually applied, because
                        // calculateTargetOffset stops it at mTargetInitOffset.
                        val consumed = moveTargetView(offsetY, true)
                        // The remainder is what is left after the content reaches its rest
                        // position. For example, with offset -5 and a 13 px move, 5 px is used and
                        // 8 px is left.
                        val unUsed = Math.abs(offsetY) - Math.abs(consumed)
                        if (unUsed > 0f) {
                            // ACTION_DOWN at head
                            ev.action = MotionEvent.ACTION_DOWN
                            // The synthesized DOWN is shifted by at least mSystemTouchSlop + 1, so
                            // the real MOVE sent next differs from it by more than the system
                            // slop. With slop 8 and 8 px left over, the shift is 9.
                            offsetY = unUsed.coerceAtLeast((mSystemTouchSlop + 1).toFloat())
                            ev.offsetLocation(0f, offsetY)
                            // Going through ViewGroup dispatch gives the children a fresh DOWN,
                            // then the real event, so the content can continue the gesture from
                            // here.
                            super.dispatchTouchEvent(ev)// 触发接触状态
                            // restore action
                            ev.action = action
                            ev.offsetLocation(0f, -offsetY) // 恢复offset
                            super.dispatchTouchEvent(ev)
                        }
                    }

                    mLastMotionY = y
                }
            }
            // Cancel only drops the tracker; no release animation is started, and the content
            // stays at its current offset.
            MotionEvent.ACTION_CANCEL -> {
                releaseVelocityTracker()
                return false
            }
            MotionEvent.ACTION_UP -> {
                val pointerIndex = ev.findPointerIndex(mActivePointerId)
                if (pointerIndex < 0) {
                    Log.e(TAG, "Got ACTION_UP event but don't have an active pointer id.")
                    return false
                }
                // Velocity is in px per second, capped at mMaxVelocity. Values below mMiniVelocity
                // are treated as 0, so a slow release takes finishPull's zero-velocity path.
                if (mIsDragging) {
                    mIsDragging = false
                    if (mVelocityTracker != null) {
                        mVelocityTracker!!.computeCurrentVelocity(1000, mMaxVelocity)
                    }
                    val velocity = if (mVelocityTracker != null) mVelocityTracker!!.getYVelocity(mActivePointerId) else 0f
                    finishPull(if (Math.abs(velocity) < mMiniVelocity) 0 else velocity.toInt())
                }

                mActivePointerId = INVALID_POINTER
                releaseVelocityTracker()
                return false

            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val index = ev.actionIndex
                if (index < 0) {
                    Log.e(TAG, "Got ACTION_POINTER_DOWN event but have an invalid action index.")
                    return false
                }
                // The newest finger becomes the active one, and later moves follow it.
                mActivePointerId = ev.getPointerId(index)
            }
            MotionEvent.ACTION_POINTER_UP -> onSecondaryPointerUp(ev)
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }

    /**
     * 查找 targetView(第一个不是 refreshView 的子 view), 并执行挂起的动作
     */
    private fun ensureTargetView() {
        // Runs from measure, layout and intercept, so the content is found lazily, once children
        // exist.
        if (mTargetView == null) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child !== mRefreshView) {
                    onSureTargetView(child)
                    mTargetView = child
                    break
                }
            }
        }

        // The pending action is cleared before it runs, so the setToRefreshDirectly call it makes
        // can post its work instead of queuing itself again.
        if (mTargetView != null && mPendingRefreshDirectlyAction != null) {
            val action = mPendingRefreshDirectlyAction
            mPendingRefreshDirectlyAction = null
            action!!.run()
        }
    }

    /**
     * 手指抬起时的操作判断 [onTouchEvent]
     *
     * @param velocity velocity > 0 ==fling down !!!, < 0  ==fling up
     */
    private fun finishPull(velocity: Int) {
        info("finishPull: vy = " + velocity + " ; mTargetCurrentOffset = "
                + mTargetCurrentOffset
                + " ; mTargetRefreshOffset = "
                + mTargetRefreshOffset
                + " ; mTargetInitOffset = "
                + mTargetInitOffset
                + " ; mScroller.isFinished() = "
                + mScroller.isFinished)
        // Integer division turns px per second into px per millisecond and truncates: -2500
        // becomes -2, and anything between -999 and 999 becomes 0.
        val vy = velocity / 1000
        // Subclass hook that sees the same geometry as the refresh calculator before any animation
        // starts.
        onFinishPull(
                vy,
                mRefreshInitOffset,
                mRefreshEndOffset,
                mRefreshView.height,
                mTargetCurrentOffset,
                mTargetInitOffset,
                mTargetRefreshOffset
        )

        // 已到达刷新位置
        if (mTargetCurrentOffset < 0 && mTargetCurrentOffset <= mTargetRefreshOffset) {

            // 向上 fling
            if (vy < 0) {
                // Reached when the content is at or beyond the refresh offset (offset negative and
                // ≤ mTargetRefreshOffset). With an upward fling, both bits are set: computeScroll
                // first settles on the refresh position and then calls onRefresh.
                mScrollFlag = FLAG_NEED_DO_REFRESH or FLAG_NEED_SCROLL_TO_REFRESH_POSITION
                // maxY is mTargetInitOffset, so the fling can never carry the content below its
                // rest position.
                mScroller.fling(0, mTargetCurrentOffset, 0, vy, 0, 0, Integer.MIN_VALUE, mTargetInitOffset)
                invalidate() // 驱动computeScroll()
                return
            }

            if (vy > 0) {

                mScroller.fling(0, mTargetCurrentOffset, 0, velocity, 0, 0, Integer.MIN_VALUE, mTargetInitOffset)
                // The branches are tested in order on the fling's end point, which decides between
                // handing velocity on, returning to rest or refreshing.
                if (mScroller.finalY < mTargetInitOffset) {

                    mScrollFlag = FLAG_NEED_DELIVER_VELOCITY
                } else if (mScroller.finalY < mTargetRefreshOffset) {

                    mScroller.startScroll(0, mTargetCurrentOffset, 0, mTargetInitOffset - mTargetCurrentOffset)
                } else if (mScroller.finalY == mTargetRefreshOffset) {

                    mScrollFlag = FLAG_NEED_DO_REFRESH
                } else {

                    mScroller.startScroll(0, mTargetCurrentOffset, 0, mTargetRefreshOffset - mTargetCurrentOffset)
                    mScrollFlag = FLAG_NEED_DO_REFRESH
                }
            } else {
                // 滑到刷新位置
                if (mTargetCurrentOffset < mTargetRefreshOffset) {
                    mScroller.startScroll(0, mTargetCurrentOffset, 0, mTargetRefreshOffset - mTargetCurrentOffset)
                }
                // With no fling, a pull past the refresh offset scrolls back to it. In every case
                // the refresh starts once the Scroller is done.
                mScrollFlag = FLAG_NEED_DO_REFRESH
            }
            invalidate()
            return
        }

        // 未到达刷新位置, 向上 fling
        if (vy < 0) {
            mScroller.fling(0, mTargetCurrentOffset, 0, vy, 0, 0, Integer.MIN_VALUE, mTargetInitOffset)
            // An upward fling that would carry the content past the refresh offset counts as
            // reaching it, even though the finger lifted short of it.
            if (mScroller.finalY < mTargetRefreshOffset) {
                mScrollFlag = FLAG_NEED_DO_REFRESH or FLAG_NEED_SCROLL_TO_REFRESH_POSITION
            } else {
                // The range test is true only when the threshold is non-negative and below the
                // fling's end point; otherwise the content returns to rest.
                if (mAutoScrollToRefreshMinOffset in 0..(mScroller.finalY - 1)) {
                    // 将自动滚动至刷新位置
                    mScroller.startScroll(0, mTargetCurrentOffset, 0, mTargetRefreshOffset - mTargetCurrentOffset)
                    mScrollFlag = FLAG_NEED_DO_REFRESH
                } else {
                    mScrollFlag = FLAG_NEED_SCROLL_TO_INIT_POSITION
                }
            }
            invalidate()
            return
        }

        // 向下 fling
        if (vy > 0) {
            mScrollFlag = 0
            mScroller.fling(0, mTargetCurrentOffset, 0, velocity, 0, 0, Integer.MIN_VALUE, mTargetInitOffset)
            // Velocity is handed to the content only when the fling would end past the rest
            // position; otherwise the content is scrolled back to mTargetInitOffset.
            if (mScroller.finalY > mTargetInitOffset) {

                mScrollFlag = FLAG_NEED_DELIVER_VELOCITY
            } else {
                // 滑到init 位置
                mScroller.startScroll(0, mTargetCurrentOffset, 0, mTargetInitOffset - mTargetCurrentOffset)
                mScrollFlag = 0
            }

            invalidate()
            return
        }

        // velocity == 0
        if (mTargetCurrentOffset != mTargetInitOffset) {

            // A zero-velocity release away from rest returns to rest when the threshold is off or
            // not reached; otherwise it scrolls to the refresh offset and marks a refresh.
            if (mAutoScrollToRefreshMinOffset < 0 || mTargetCurrentOffset < mAutoScrollToRefreshMinOffset) {
                mScroller.startScroll(0, mTargetCurrentOffset, 0, mTargetInitOffset - mTargetCurrentOffset)
                mScrollFlag = 0
            } else {
                mScroller.startScroll(0, mTargetCurrentOffset, 0, mTargetRefreshOffset - mTargetCurrentOffset)
                mScrollFlag = FLAG_NEED_DO_REFRESH
            }
            invalidate()
        }

    }

    /**
     * 进入刷新状态(调用 mIRefreshView.doRefresh())
     */
    protected fun onRefresh() {
        // Repeated calls while a refresh is running are ignored, so the listener's onRefresh fires
        // once per refresh.
        if (mIsRefreshing) {
            return
        }
        mIsRefreshing = true
        mIRefreshView.doRefresh()
        if (mListener != null) {
            mListener!!.onRefresh()
        }
    }

    /**
     * 刷新结束后复位, 与 onRefresh() 对应
     */
    fun finishRefresh() {
        // Replaces all pending flags with the return-to-rest bit and stops the Scroller. On the
        // next computeScroll the Scroller reports no progress, so the return-to-rest branch starts
        // the scroll back.
        mIsRefreshing = false
        mIRefreshView.stop()
        mScrollFlag = FLAG_NEED_SCROLL_TO_INIT_POSITION
        mScroller.forceFinished(true)
        invalidate()

    }

    /**
     * 直接触发刷新状态
     */
    fun setToRefreshDirectly() {
        setToRefreshDirectly(0)
    }

    fun setToRefreshDirectly(delay: Long) {
        // With the content known, the posted block scrolls it to its top, starts the refresh and
        // lets computeScroll animate to the refresh position. Without it, the call is queued for
        // ensureTargetView.
        if (mTargetView != null) {
            postDelayed({
                setTargetViewToTop(mTargetView)
                onRefresh()
                mScrollFlag = FLAG_NEED_SCROLL_TO_REFRESH_POSITION
                invalidate()
            }, delay)
        } else {
            // 等 targetView 确定后再执行
            mPendingRefreshDirectlyAction = Runnable { setToRefreshDirectly(delay) }
        }
    }

    fun setEnableOverPull(enableOverPull: Boolean) {
        this.mEnableOverPull = enableOverPull
    }


    /**
     * RecyclerView and AbsListView are moved to their first item; any other view is scrolled to
     * 0,0, and null does nothing.
     */
    protected open fun setTargetViewToTop(targetView: View?) {
        when (targetView) {
            is RecyclerView -> {
                targetView.scrollToPosition(0)
                return
            }
            is AbsListView -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    targetView.setSelectionFromTop(0, 0)
                else
                    targetView.setSelection(0)
                return
            }
            else -> targetView?.scrollTo(0, 0)
        }
    }

    /**
     * Picks index 0 or 1 as the new active pointer, whichever is not the lifting one; only the
     * first two pointers are considered.
     */
    private fun onSecondaryPointerUp(ev: MotionEvent) {
        val pointerIndex = ev.actionIndex
        if (ev.getPointerId(pointerIndex) == mActivePointerId) {
            val newPointIndex = if (pointerIndex == 0) 1 else 0
            mActivePointerId = ev.getPointerId(newPointIndex)
        }
    }

    /**
     * 重置位置
     */
    fun reset() {
        // Jumps straight back to the initial offset without animation or onPull, then clears the
        // refresh state, the Scroller and all flags.
        moveTargetViewTo(mTargetInitOffset, false)
        mIRefreshView.stop()
        mIsRefreshing = false
        mScroller.forceFinished(true)
        mScrollFlag = 0
    }

    /**
     * 开始拖动
     */
    protected open fun startDragging(x: Float, y: Float) {
        // Deltas are measured from the DOWN point, not from the last move, so small moves add up
        // until they pass the slop.
        val xDiff = x - mInitialDownX
        val yDiff = y - mInitialDownY
        if (isYDrag(xDiff, yDiff)) {
            // An upward move past the slop always starts a drag. A downward one starts a drag only
            // while the content is pulled above its rest position, so it can be pushed back.
            if ((yDiff < -mTouchSlop ||  // 上滑
                            yDiff > mTouchSlop && mTargetCurrentOffset < mTargetInitOffset)  // 下滑 && targetView 在 初始位置之上 (mTargetCurrentOffset < 0)
                    && !mIsDragging) {
                mInitialMotionY = mInitialDownY + mTouchSlop
                mLastMotionY = mInitialMotionY
                mIsDragging = true // 进入拖动状态
            }
        }
    }

    /**
     * 是否时Y轴拖动(消费事件)     *
     */
    protected open fun isYDrag(dx: Float, dy: Float): Boolean {
        // For example, dx 5 and dy -12 counts as a vertical drag, while dx 12 and dy -12 does not.
        return Math.abs(dy) > Math.abs(dx)
    }


    /**
     * Returns the content to rest and ends any refresh or animation, so no state carries over when
     * the view is attached again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        //重置相关资源
        reset()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabling also resets the position, because the touch and nested handlers stop acting
        // once isEnabled is false.
        if (!enabled) {
            reset()
            invalidate()
        }
    }


    fun canChildScrollDown(): Boolean {
        // A user callback takes precedence; otherwise the default walk over known scrolling
        // containers is used.
        return if (mChildScrollDownCallback != null) {
            mChildScrollDownCallback!!.canChildScrollDown(this, mTargetView)
        } else defaultCanScrollDown(mTargetView)
    }

    /*  ************************************** NestedScroll *****************************************************/

    /**
     * 是否接受垂直方向的嵌套滚动
     */
    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        info("onStartNestedScroll: nestedScrollAxes = $nestedScrollAxes")
        // Accepts only vertical nested scrolls, and only while enabled and not switched off.
        return !mDisableNestScrollImpl && isEnabled && nestedScrollAxes and View.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        info("onNestedScrollAccepted: axes = $axes")
        // Stops any snap-back in progress. Setting mNestedScrollInProgress makes the touch
        // handlers step aside until the nested scroll stops.
        mScroller.abortAnimation()
        mNestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes)
        mNestedScrollInProgress = true
        mIsDragging = true
    }

    /*
     *   targetView 在初始位置之上时, 向下拖动先由父view消费
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        info("onNestedPreScroll: dx = " + dx + " ; dy = " + dy)
        // Negative dy means the content wants to scroll toward its top. While pulled up, that
        // motion first goes to pushing the content back down. For example, with the offset at -30,
        // dy -50 consumes -30 and leaves -20 for the child, while dy -10 is consumed in full.
        val offSet = mTargetCurrentOffset - mTargetInitOffset
        if (dy < 0 && offSet < 0) {
            if (dy <= offSet) {
                consumed[1] = offSet
                moveTargetViewTo(mTargetInitOffset, true)
            } else {
                consumed[1] = dy
                moveTargetView((-dy).toFloat(), true)
            }
        }
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        info("onNestedScroll: dxConsumed = " + dxConsumed
                + " ; dyConsumed = " + dyConsumed
                + " ; dxUnconsumed = " + dxUnconsumed
                + " ; dyUnconsumed = " + dyUnconsumed)
        // Scroll the child could not use toward its end pulls the content up, with no drag-rate
        // damping. This happens only while no animation or pending flag is active.
        if (dyUnconsumed > 0 && !canChildScrollDown() && mScroller.isFinished && mScrollFlag == 0) {
            moveTargetView((-dyUnconsumed).toFloat(), true)
        }
    }

    override fun getNestedScrollAxes(): Int {
        return mNestedScrollingParentHelper.getNestedScrollAxes()
    }

    override fun onStopNestedScroll(child: View) {
        info("onStopNestedScroll: mNestedScrollInProgress = $mNestedScrollInProgress")
        mNestedScrollingParentHelper.onStopNestedScroll(child)

        // Ends a nested drag by running the zero-velocity release path, unless the gesture started
        // during a refresh.
        if (mNestedScrollInProgress) {
            mNestedScrollInProgress = false
            mIsDragging = false
            if (!mNestScrollDurationRefreshing) {
                finishPull(0)
            }
        }
    }

    /**
     * fling之前, targetView 在初始位置之下时【消费fling】
     */
    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {

        info(
                "onNestedPreFling: mTargetCurrentOffset = "
                        + mTargetCurrentOffset
                        + " ; velocityX = "
                        + velocityX
                        + " ; velocityY = "
                        + velocityY)
        // Consumes the fling when the content sits below its rest position. The sign is flipped
        // because finishPull treats positive values as finger-down motion.
        if (mTargetCurrentOffset > mTargetInitOffset) {
            mNestedScrollInProgress = false
            mIsDragging = false
            if (!mNestScrollDurationRefreshing) {
                finishPull(-velocityY.toInt())
            }
            return true
        }
        return false
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        // Any exception from the default handling is swallowed, and the fling is reported as not
        // consumed.
        try {
            return super.onNestedFling(target, velocityX, velocityY, consumed)
        } catch (ignore: Throwable) {
            return false
        }

    }


    /********************************************* move ***********************************************  */
    /**
     * 移动View [.moveTargetViewTo]
     *
     * @return
     */
    private fun moveTargetView(offsetY: Float, invokeListener: Boolean): Int {
        // The float sum is truncated toward zero: -10 + (-3.7) = -13.7 becomes -13.
        return moveTargetViewTo((mTargetCurrentOffset + offsetY).toInt(), invokeListener)
    }


    private fun moveTargetViewTo(targetTop: Int, invokeListener: Boolean): Int {
        return moveTargetViewTo(targetTop, invokeListener, false)
    }

    /**
     * 移动位置
     * @param targetTop
     * target所在顶部的坐标
     * @param invokeListener
     * 是否回调 mIRefreshView.onPull
     * @return 实际移动的距离
     */
    private fun moveTargetViewTo(targetTop: Int, invokeListener: Boolean, forceMoveTo: Boolean): Int {
        // calculate
        val dispatchY = calculateTargetOffset(targetTop, mTargetInitOffset, mTargetRefreshOffset, mEnableOverPull)

        var offsetY = 0
        // forceMoveTo re-runs the notifications and repositioning even when the clamped offset
        // equals the current one. Such a call returns 0.
        if (dispatchY != mTargetCurrentOffset || forceMoveTo) {// 偏移量有变化或强制移动
            offsetY = dispatchY - mTargetCurrentOffset
            // Shifts the already laid-out content by the delta instead of requesting a layout.
            // mTargetCurrentOffset keeps onLayout consistent with the shift.
            ViewCompat.offsetTopAndBottom(mTargetView!!, offsetY)
            mTargetCurrentOffset = dispatchY
            val cycleOffset = mTargetRefreshOffset - mTargetInitOffset

            if (invokeListener) {
                // The first argument is capped at the full pull distance. With init 0 and refresh
                // -72, an offset of -100 gives onPull(-72, -72, -28), the last being the overpull
                // beyond the refresh point.
                mIRefreshView.onPull(Math.max(mTargetCurrentOffset - mTargetInitOffset, cycleOffset),
                        cycleOffset, mTargetCurrentOffset - mTargetRefreshOffset)
            }

            // target view moved
            onMoveTargetView(mTargetCurrentOffset)

            if (mListener != null) {
                mListener!!.onMoveTarget(mTargetCurrentOffset)
            }

            // calculate refresh view offset
            val refreshOffset = mRefreshOffsetCalculator.calculateRefreshOffset(mRefreshInitOffset, mRefreshEndOffset,
                    mRefreshView.height, mTargetCurrentOffset, mTargetInitOffset, mTargetRefreshOffset)
            // The refresh view moves only when the calculator gives a new top, and
            // onMoveRefreshView and the listener fire only then.
            if (refreshOffset != mRefreshCurrentOffset) {
                ViewCompat.offsetTopAndBottom(mRefreshView, refreshOffset - mRefreshCurrentOffset)
                mRefreshCurrentOffset = refreshOffset

                // refresh view moved , like refresh rotate
                onMoveRefreshView(mRefreshCurrentOffset)

                if (mListener != null) {
                    mListener!!.onMoveRefreshView(mRefreshCurrentOffset)
                }
            }
        }

        // Returns the applied delta, which onTouchEvent uses to find the remainder to hand back to
        // the children.
        return offsetY
    }

    /**
     * 实际上只计算TargetView's Offset
     *
     * @param targetTop        targetView 所在顶部的偏移量(可以继续计算)
     * @param targetInitOffset targetView 初始位置
     * @param targetEndOffset  targetView 最大偏移量
     * @param enableOverPull   是否允许越过刷新位置
     * @return targetView offset
     */
    protected open fun calculateTargetOffset(targetTop: Int, targetInitOffset: Int, targetEndOffset: Int, enableOverPull: Boolean): Int {

        // For example, targetTop 20 with init 0 becomes 0, and -100 with end -72 becomes -72 when
        // over-pull is off; with over-pull on it stays -100.
        val temp1 = targetTop.coerceAtMost(targetInitOffset)//以initOffset为最底部, 偏移量为负值

        return if (!enableOverPull) {
            temp1.coerceAtLeast(targetEndOffset)
        } else {
            temp1
        }
    }

    /*  ************************************************ delegate  *****************************************************  */
    /**
     * targetView 移动后回调
     */
    protected open fun onMoveTargetView(targetCurrentOffset: Int) {

    }


    protected open fun onMoveRefreshView(refreshCurrentOffset: Int) {

    }

    /**
     * Empty hook, called at the start of finishPull with the raw geometry before any animation or
     * flag is chosen.
     */
    protected open fun onFinishPull(velocity: Int,
                                    refreshInitOffset: Int,
                                    refreshEndOffset: Int,
                                    refreshHeight: Int,
                                    targetCurrentOffset: Int,
                                    targetInitOffset: Int,
                                    targetRefreshOffset: Int) {

    }

    /*  ********************************sureTarget*********************************************** */
    /**
     * 确定 targetView 时回调 (trigger by ensureTargetView())
     *
     * @param targetView
     */
    protected open fun onSureTargetView(targetView: View) {

    }


    /*  ***************************************** Scroller computeScroll() *******************************************   */

    private fun hasFlag(flag: Int): Boolean {
        // True only when every bit of flag is set; for single-bit flags that means the bit is
        // present.
        return mScrollFlag and flag == flag
    }

    private fun removeFlag(flag: Int) {
        // Clears only the given bits and leaves the other pending actions in place.
        mScrollFlag = mScrollFlag and flag.inv()
    }

    /**
     * 根据 mScrollFlag 处理 mScroller 的滚动
     */
    override fun computeScroll() {
        // While the Scroller is running, each frame moves the content to currY without onPull
        // notifications and schedules the next frame.
        if (mScroller.computeScrollOffset()) {
            val curY = mScroller.currY
            moveTargetViewTo(curY, false)
            // 继续滑动 ==> curY <= 0
            if (curY <= 0 && hasFlag(FLAG_NEED_DELIVER_VELOCITY)) {
                // Once the animated offset reaches 0 or above with velocity pending, the remaining
                // speed goes to the content and the animation stops there.
                deliverVelocity()
                mScroller.forceFinished(true)
            }
            invalidate()
            return
        }


        // After the animation ends, pending flags are handled one per frame in this order: back to
        // rest, then the refresh position, then refresh, then velocity delivery.
        if (hasFlag(FLAG_NEED_SCROLL_TO_INIT_POSITION)) {
            removeFlag(FLAG_NEED_SCROLL_TO_INIT_POSITION)
            if (mTargetCurrentOffset != mTargetInitOffset) {
                // 回到初始位置
                mScroller.startScroll(0, mTargetCurrentOffset, 0, mTargetInitOffset - mTargetCurrentOffset)
            }
            invalidate()
            return
        }

        if (hasFlag(FLAG_NEED_SCROLL_TO_REFRESH_POSITION)) {
            removeFlag(FLAG_NEED_SCROLL_TO_REFRESH_POSITION)
            if (mTargetCurrentOffset != mTargetRefreshOffset) {
                // 回到刷新位置
                mScroller.startScroll(0, mTargetCurrentOffset, 0, mTargetRefreshOffset - mTargetCurrentOffset)
            } else {
                // Already at the refresh offset, so a forced move refreshes the refresh view's
                // position and the notifications without animating.
                moveTargetViewTo(mTargetRefreshOffset, false, true)
            }
            invalidate()
            return
        }

        if (hasFlag(FLAG_NEED_DO_REFRESH)) {
            removeFlag(FLAG_NEED_DO_REFRESH)
            onRefresh()
            // The forced move is repeated after onRefresh, so the refresh view's position and the
            // listener are updated once the refresh starts.
            moveTargetViewTo(mTargetRefreshOffset, false, true)
            return
        }

        // Reached once no positional flags remain; it does nothing unless the deliver bit is still
        // set.
        deliverVelocity()
    }

    private fun deliverVelocity() {
        if (hasFlag(FLAG_NEED_DELIVER_VELOCITY)) {
            removeFlag(FLAG_NEED_DELIVER_VELOCITY)
            // Uses the Scroller's velocity at this moment, and passes it on only above the minimum
            // fling velocity. Content that is neither a RecyclerView nor a Lollipop-or-later
            // AbsListView gets nothing.
            val velocityY = mScroller.currVelocity
            if (velocityY > mMiniVelocity) {
                info("deliver velocity: " + velocityY)
                // 将速度交给 list, AbsListView 需 api>=21
                if (mTargetView is RecyclerView) {
                    (mTargetView as RecyclerView).fling(0, velocityY.toInt())
                } else if (mTargetView is AbsListView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    (mTargetView as AbsListView).fling(velocityY.toInt())
                }
            }
        }
    }

    /*  ******************************************************************************************************* */

    private fun acquireVelocityTracker(event: MotionEvent) {
        // The tracker is obtained lazily and kept across events until ACTION_UP or ACTION_CANCEL
        // recycles it.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        mVelocityTracker?.addMovement(event)
    }

    /**
     * Clears and recycles the tracker back to the platform pool; the next touch obtains a fresh
     * one.
     */
    private fun releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker?.clear()
            mVelocityTracker?.recycle()
            mVelocityTracker = null
        }
    }

    /**
     * Runs before interception for every event, so it can see gestures that begin while a refresh
     * is still running.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action

        if (action == MotionEvent.ACTION_DOWN) {

            // Records whether this gesture began during a refresh or while a refresh was pending.
            mNestScrollDurationRefreshing = mIsRefreshing || mScrollFlag and FLAG_NEED_DO_REFRESH != 0
        } else if (mNestScrollDurationRefreshing) {
            if (action == MotionEvent.ACTION_MOVE) {

                // Once the refresh has ended and everything is idle, a synthesized DOWN shifted up
                // by mSystemTouchSlop + 1 is sent first, so that the children restart the gesture
                // from here.
                if (!mIsRefreshing && mScroller.isFinished && mScrollFlag == 0) {
                    ev.offsetLocation(0f, (-mSystemTouchSlop - 1).toFloat())
                    ev.action = MotionEvent.ACTION_DOWN
                    super.dispatchTouchEvent(ev)
                    mNestScrollDurationRefreshing = false
                    ev.action = action
                    // Undoes the shift and restores the original action, so the real MOVE is
                    // dispatched unchanged below.
                    ev.offsetLocation(0f, (mSystemTouchSlop + 1).toFloat())
                }
            } else {
                // Any other action, such as UP or CANCEL, ends the tracking of a gesture that
                // started during a refresh.
                mNestScrollDurationRefreshing = false
            }
        }

        return super.dispatchTouchEvent(ev)
    }
    /*  ***************************************************点 工具   ******************************************************  */

    private fun info(message: String) {
    }

    /**
     * Maps the content offset onto the refresh view's top: the initial position while the content
     * is at rest, the end position at or beyond the refresh offset, and a linear blend in between.
     */
    class DefaultPullUpRefreshOffsetCalculator : com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout.d {

        override fun calculateRefreshOffset(refreshInitOffset: Int, refreshEndOffset: Int, refreshHeight: Int,
                                            targetCurrentOffset: Int, targetInitOffset: Int, targetEndOffset: Int): Int {
            // Offsets above the rest position, and the rest position itself, keep the refresh view
            // at its initial top.
            var dispatchY = refreshInitOffset
            if (targetCurrentOffset <= targetEndOffset) {
                dispatchY = refreshEndOffset
            } else if (targetCurrentOffset < targetInitOffset) {
                // Linear blend between the two tops. For example, with init 0, end -72, current
                // -36, refresh init 1000 and end 944, the fraction is 0.5, which gives 1000 - 28 =
                // 972.
                dispatchY = (refreshInitOffset + 1f * (targetCurrentOffset - targetInitOffset) / (targetEndOffset - targetInitOffset)
                        * (refreshEndOffset - refreshInitOffset)).toInt()
            }

            return dispatchY
        }
    }
}
