/*
 * Lays out a bottom bar with four button containers (left, centre, full-height centre, right) and
 * a hidden divider, and turns previous/next buttons into pagers for a scrolling view.
 * addPagingButtonToScrollView puts both buttons into one container. It can install a touch
 * listener that turns a vertical fling into a page-button click through calculateFling. It also
 * hooks a RecyclerView item decoration or a pre-draw listener so the buttons' enabled states
 * follow the view's scroll position. The companion's default actions move a view about one page up
 * or down, depending on its type. All listener objects are fields of the bar and are shared by
 * every bind call.
 */
package com.tencent.calvaza.ui.bottombar

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.alignParent4
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.UIModule
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRCoordinatorLayout
import com.tencent.calvaza.ui.base.WRListView
import com.tencent.calvaza.util.isSmallDevice
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.integer

/**
 * Anko DSL entry point: creates a BottomBar with theme 0 inside the parent ViewManager and applies
 * init to it.
 */
inline fun ViewManager.bottomBar(init: BottomBar.() -> Unit) = ankoView({ BottomBar(it) }, 0, init)

/**
 * 底部导航栏，提供几种布局方式，支持按页滚动 RecyclerView 和 ListView
 */
class BottomBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : _QMUILinearLayout(context, attrs, defStyleAttr) {
    // Looked up by id on every access, so it reflects whichever next button is currently in the
    // bar, and is null when none is.
    val nextButton: BottomBarButton?
        get() = findViewById<BottomBarButton>(R.id.bottombar_next)
    val preButton: BottomBarButton?
        get() = findViewById<BottomBarButton>(R.id.bottombar_prev)

    private val mLeftContainer: LinearLayout
    private val mCenterContainer: LinearLayout
    private val mCenterMatchParentContainer: LinearLayout
    private val mRightContainer: LinearLayout
    private val leftCenterDivider: _QMUIConstraintLayout

    // Replaced by addPagingButtonToScrollView and invoked by performPrevious; until a binding
    // happens it does nothing.
    private var onPreviousClickAction: () -> Unit = { }
    private var onNextClickAction: () -> Unit = { }

    // WebView listener that records velocity from DOWN to UP. On UP, if calculateFling has clicked
    // a page button, it also clicks the web view and sends it a CANCEL copy.
    private val webViewOnTouchListener = object : View.OnTouchListener {
        var mVelocityTracker: VelocityTracker? = null

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            event ?: return false
            v ?: return false
            // Works on a copy, so switching its action to CANCEL below leaves the event being
            // delivered untouched.
            val vEvent = MotionEvent.obtain(event)
            // Marks the branch taken: 1 for down, 2 for move, 4 for other actions; only the value
            // 2 is read, at the return.
            var isAction = 0
            val handle: Boolean
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mVelocityTracker?.clear()
                    mVelocityTracker?.recycle()
                    mVelocityTracker = null
                    mVelocityTracker = VelocityTracker.obtain()
                    mVelocityTracker?.addMovement(vEvent)
                    isAction = 1
                    handle = false
                }
                MotionEvent.ACTION_MOVE -> {
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain()
                    }
                    mVelocityTracker?.addMovement(vEvent)
                    isAction = 2
                    handle = false
                }
                MotionEvent.ACTION_UP -> {
                    mVelocityTracker?.addMovement(vEvent)
                    // Units of 500 give velocity in pixels per half second, which is what
                    // calculateFling compares against its limits.
                    mVelocityTracker?.computeCurrentVelocity(500)
                    handle = calculateFling(mVelocityTracker, vEvent)
                    mVelocityTracker?.clear()
                    mVelocityTracker?.recycle()
                    mVelocityTracker = null
                    if (handle) {
                        v.performClick()
                        // 发送一个 ACTION_CANCEL 事件中断后续处理
                        vEvent.action = MotionEvent.ACTION_CANCEL
                        v.dispatchTouchEvent(vEvent)
                    }
                }
                else -> {
                    mVelocityTracker?.clear()
                    mVelocityTracker?.recycle()
                    mVelocityTracker = null
                    isAction = 4
                    handle = false
                }
            }
            // Every MOVE is consumed, so the WebView never receives drag moves; UP is consumed
            // only when a page turned. DOWN and other actions, including the CANCEL sent above as
            // it re-enters this listener, reach the WebView.
            return handle || isAction == 2
        }
    }

    // Listener for views other than RecyclerView and WebView. On every UP it clicks the view and
    // dispatches a CANCEL copy, whether or not a fling turned a page.
    private val scrollViewOnTouchListener = object : View.OnTouchListener {
        var mVelocityTracker: VelocityTracker? = null

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            event ?: return false
            v ?: return false
            val vEvent = MotionEvent.obtain(event)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mVelocityTracker?.clear()
                    mVelocityTracker?.recycle()
                    mVelocityTracker = null
                    mVelocityTracker = VelocityTracker.obtain()
                    mVelocityTracker?.addMovement(vEvent)
                }
                MotionEvent.ACTION_MOVE -> {
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain()
                    }
                    mVelocityTracker?.addMovement(vEvent)
                }
                MotionEvent.ACTION_UP -> {
                    mVelocityTracker?.addMovement(vEvent)
                    mVelocityTracker?.computeCurrentVelocity(500)
                    calculateFling(mVelocityTracker, vEvent)
                    mVelocityTracker?.clear()
                    mVelocityTracker?.recycle()
                    mVelocityTracker = null
                    v.performClick()
                    // 发送一个 ACTION_CANCEL 事件中断后续处理
                    vEvent.action = MotionEvent.ACTION_CANCEL
                    v.dispatchTouchEvent(vEvent)
                }
                else -> {
                    mVelocityTracker?.clear()
                    mVelocityTracker?.recycle()
                    mVelocityTracker = null
                }
            }
            // True for everything except CANCEL, so the view's own touch handling sees none of
            // DOWN, MOVE or UP. The CANCEL dispatched above passes back through this listener's
            // last branch and is let through.
            return event.action != MotionEvent.ACTION_CANCEL
        }
    }

    // RecyclerView listener that leaves taps to the items but claims the gesture once the finger
    // has moved vertically past the touch slop. From then on the RecyclerView sends later events
    // to onTouchEvent here instead of scrolling itself.
    private val recyclerViewOnItemTouchListener = object : RecyclerView.OnItemTouchListener {
        private var mVelocityTracker: VelocityTracker? = null
        private var mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var mIsScrolling = false
        private var downY = 0f

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain()
            }
            mVelocityTracker?.addMovement(e)
            when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    mIsScrolling = false
                    downY = e.y
                }
                MotionEvent.ACTION_MOVE -> {
                    if (!mIsScrolling) {
                        // With a slop of 8 px, a move 10 px away from the DOWN point sets
                        // scrolling, and it stays set until the next DOWN.
                        if (Math.abs(e.y - downY) > mTouchSlop) {
                            mIsScrolling = true
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    mVelocityTracker?.computeCurrentVelocity(500)
                    // Runs even when mIsScrolling is false, so a quick flick that the RecyclerView
                    // never handed over can still turn a page.
                    calculateFling(mVelocityTracker, e)
                    mVelocityTracker?.clear()
                    mVelocityTracker?.recycle()
                    mVelocityTracker = null
                }
                MotionEvent.ACTION_CANCEL -> {
                    mVelocityTracker?.clear()
                    mVelocityTracker?.recycle()
                    mVelocityTracker = null
                }
            }
            // Returning true makes this listener the owner of the rest of the gesture.
            return mIsScrolling
        }

        // Records velocity and checks for a fling on UP in the same way as interception, for the
        // events that arrive after the gesture was claimed.
        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain()
            }
            mVelocityTracker?.addMovement(e)
            when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    mIsScrolling = false
                    downY = e.y
                }
                MotionEvent.ACTION_MOVE -> {
                    if (!mIsScrolling) {
                        if (Math.abs(e.y - downY) > mTouchSlop) {
                            mIsScrolling = true
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    mVelocityTracker?.computeCurrentVelocity(500)
                    calculateFling(mVelocityTracker, e)
                    mVelocityTracker?.clear()
                    mVelocityTracker?.recycle()
                    mVelocityTracker = null
                }
                MotionEvent.ACTION_CANCEL -> {
                    mVelocityTracker?.clear()
                    mVelocityTracker?.recycle()
                    mVelocityTracker = null
                }
            }
        }

        // Child requests to disallow interception are ignored, so nested views cannot stop the
        // paging gesture.
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
    }

    // Turns a vertical fling into a page click. The Y velocity is negated, so an upward swipe (for
    // example a raw -1200) becomes positive and clicks next, and a downward swipe clicks previous.
    // Speeds outside the range from the minimum fling velocity to 85% of the maximum are ignored,
    // as are speeds whose size is no more than the gap. A disabled or missing target button also
    // yields false. The return value tells the caller whether a button was clicked.
    private fun calculateFling(velocityTracker: VelocityTracker?, e: MotionEvent): Boolean {
        val target = context

        // 底部导航动手势的最小和最大 Y 方向速度
        val mode5RoundGap = target.integer(R.integer.bottom_bar_gap)
        val mode5MinVelocity = ViewConfiguration.get(ModuleContext.app.context).scaledMinimumFlingVelocity
        // Integer division happens first: a maximum of 8050 gives 80 * 85 = 6800.
        val mode5MaxVelocity = ViewConfiguration.get(ModuleContext.app.context).scaledMaximumFlingVelocity / 100 * 85
        // With no tracker the velocity is 0, which falls below the minimum and returns false.
        val absVelocityY = -(velocityTracker?.getYVelocity(e.getPointerId(0)) ?: 0f)
        return if (Math.abs(absVelocityY) > mode5MaxVelocity || Math.abs(absVelocityY) < mode5MinVelocity) {
            // 速度太大或太小都不处理
            false
        } else if (absVelocityY < -mode5RoundGap && preButton?.isEnabled == true) {
            preButton?.performClick()
            true
        } else if (absVelocityY > mode5RoundGap && nextButton?.isEnabled == true) {
            nextButton?.performClick()
            true
        } else {
            false
        }
    }
    // Used only for onDrawOver, which runs on every RecyclerView draw and so refreshes the buttons
    // after each scroll.
    private val recyclerViewItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            updateButtonEnable(parent)
        }
    }

    // Pre-draw listener for views other than RecyclerView. It caches the last scroll state so the
    // button update runs only when something changed, and always returns true so the frame is
    // drawn.
    private val viewOnPreDrawListener = object : ViewTreeObserver.OnPreDrawListener {
        var scrollView: View? = null
        var canScrollPrevious = false
        var canScrollNext = false

        // -1 differs from any non-negative scroll value, so the first pass over a
        // WRCoordinatorLayout always updates the buttons.
        private var previousScrollY = -1
        private var previousScrollRange = -1

        override fun onPreDraw(): Boolean {
            val scrollView = scrollView ?: return true
            if (scrollView is WRCoordinatorLayout) {
                if (scrollView.currentScroll != previousScrollY
                        || scrollView.scrollRange != previousScrollRange) {
                    // For a WRCoordinatorLayout, previous is enabled once scrolled past 0 and next
                    // while below scrollRange. The next icon switches to its line style when
                    // previous is enabled.
                    preButton?.isEnabled = scrollView.currentScroll > 0
                    nextButton?.isEnabled = scrollView.currentScroll < scrollView.scrollRange
                    val drawable = nextButton
                    if (drawable is NextButton) {
                        drawable.renderDrawable(if (scrollView.currentScroll > 0) true else false)
                    }
                    previousScrollY = scrollView.currentScroll
                    previousScrollRange = scrollView.scrollRange
                }
            } else if (scrollView.canScrollVertically(-1) != canScrollPrevious
                    || scrollView.canScrollVertically(1) != canScrollNext) {
                updateButtonEnable(scrollView)
                canScrollPrevious = scrollView.canScrollVertically(-1)
                canScrollNext = scrollView.canScrollVertically(1)
            }
            return true
        }
    }

    // Adds the children in left-to-right order: left, divider (hidden), centre (weight 1),
    // full-height centre (weight 1, hidden), right. Only one centre container is visible at a
    // time, and it takes the remaining width.
    init {
        isClickable = false
        setBackgroundResource(R.drawable.bottombar_bg)

        val lineColor = ContextCompat.getColor(context, R.color.divider)
        // Draws only a top divider line of list_divider_height in the divider colour.
        onlyShowTopDivider(0, 0, dimen(R.dimen.list_divider_height), lineColor)
        gravity = Gravity.BOTTOM

        mLeftContainer = _LinearLayout(context).apply {
            isClickable = false
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dimen(R.dimen.bottombar_height)
            this@BottomBar.addView(this, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                leftMargin = dip(1)
            })
        }

        leftCenterDivider = _QMUIConstraintLayout(context).apply {
            isClickable = false
            val divider = View(context)
            divider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider))
            addView(divider, ConstraintLayout.LayoutParams(dimen(R.dimen.list_divider_height), dip(24)).apply {
                alignParent4()
                // Small devices get a 4 dp margin around the divider unless the e-ink launcher
                // mode is on; all others get 10 dp.
                val gap = if (!UIModule.einkLauncher() && context.isSmallDevice) {
                    dip(4)
                } else {
                    dip(10)
                }
                horizontalMargin = gap
            })
            visibility = View.GONE
            this@BottomBar.addView(this, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL
            })
        }

        mCenterContainer = _LinearLayout(context).apply {
            isClickable = false
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            this@BottomBar.addView(this, LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            })
        }

        mCenterMatchParentContainer = _LinearLayout(context).apply {
            isClickable = false
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            visibility = View.GONE
            this@BottomBar.addView(this, LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
                weight = 1f
            })
        }

        mRightContainer = _LinearLayout(context).apply {
            isClickable = false
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            this@BottomBar.addView(this, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dip(1)
                rightMargin = dip(1)
            })
        }
    }

    // Sets default params only when the button has none. Centre positions split the width with
    // weight 1, and left and right wrap their content; both fill the height. Params the caller
    // already set are kept.
    private fun formatButton(button: BottomBarButton, position: BottomBarButtonPosition): BottomBarButton {
        if (button.layoutParams == null) {
            val layoutParams = if (position == BottomBarButtonPosition.Center || position == BottomBarButtonPosition.CenterMatcherParent) {
                LayoutParams(0, LayoutParams.MATCH_PARENT)
                        .also { it.weight = 1f }
            } else {
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            }
            button.layoutParams = layoutParams
        }
        return button
    }

    // Choosing a centre position also shows that centre container and hides the other, even when
    // the caller only clears it; Left and Right change no visibility.
    private fun getLayoutContainer(position: BottomBarButtonPosition): LinearLayout {
        return when (position) {
            BottomBarButtonPosition.Left -> mLeftContainer
            BottomBarButtonPosition.Right -> mRightContainer
            BottomBarButtonPosition.Center -> {
                mCenterContainer.visibility = View.VISIBLE
                mCenterMatchParentContainer.visibility = View.GONE
                mCenterContainer
            }
            BottomBarButtonPosition.CenterMatcherParent -> {
                mCenterMatchParentContainer.visibility = View.VISIBLE
                mCenterContainer.visibility = View.GONE
                mCenterMatchParentContainer
            }
        }
    }

    // Hidden views are skipped. Otherwise the enabled states come straight from
    // canScrollVertically in each direction, and the next icon is told whether previous is
    // enabled.
    private fun updateButtonEnable(scrollView: View) {
        if (scrollView.visibility != View.VISIBLE) {
            return
        }
        val canScrollPrevious = scrollView.canScrollVertically(-1)
        val canScrollNext = scrollView.canScrollVertically(1)
        preButton?.isEnabled = canScrollPrevious
        nextButton?.isEnabled = canScrollNext
        val drawable = nextButton
        if (drawable is NextButton) {
            drawable.renderDrawable(canScrollPrevious)
        }
    }

    /**
     * 添加 BottomBarButtons
     */
    fun addButton(button: BottomBarButton, position: BottomBarButtonPosition) {
        val button1 = formatButton(button, position)
        addView(button1, position)
    }

    /**
     * 绑定到 ScrollView 作分页
     * @param scrollView                 ScrollView、RecyclerView、ListView
     */
    @JvmOverloads
    fun addPagingButtonToScrollView(
            scrollView: View,
            onPrevButtonClick: (BottomBarButton) -> Unit = { DefaultPrevButtonClick(scrollView) },
            onNextButtonClick: (BottomBarButton) -> Unit = { DefaultNextButtonClick(scrollView) },
            position: BottomBarButtonPosition = BottomBarButtonPosition.Right,
            blockTouch: Boolean = true) {
        // The GridView warning appears only in debug builds; binding still goes ahead.
        if (scrollView is GridView && ModuleContext.config.DEBUG) {
            // GridView 无法用来作分页
            Toasts.s("BottomBar 与 GridView 不适配")
        }
        val preBtn = PreviousButton(context, onPrevButtonClick)
        val nextBtn = NextButton(context, onNextButtonClick)

        // Replaces everything in the chosen container with the two new buttons, previous first.
        setButtons(listOf(preBtn, nextBtn), position)
        // Lets performPrevious and performNext run the same action a tap would, passing the button
        // created here.
        onPreviousClickAction = { onPrevButtonClick.invoke(preBtn) }
        onNextClickAction = { onNextButtonClick.invoke(nextBtn) }

        // A RecyclerView gets an item touch listener added alongside any others. Other views get
        // setOnTouchListener, which replaces whatever touch listener they had.
        if (blockTouch) {
            if (scrollView is RecyclerView) {
                (scrollView as RecyclerView).addOnItemTouchListener(recyclerViewOnItemTouchListener)
            } else if (scrollView is WebView) {
                (scrollView as WebView).setOnTouchListener(webViewOnTouchListener)
            } else {
                scrollView.setOnTouchListener(scrollViewOnTouchListener)
            }
        }
        if (scrollView is RecyclerView) {
            // Removing before adding keeps repeated bindings from stacking the same decoration.
            scrollView.removeItemDecoration(recyclerViewItemDecoration)
            scrollView.addItemDecoration(recyclerViewItemDecoration)
        } else {
            // Unregistering first keeps a rebind on the same view from registering the listener
            // twice.
            scrollView.viewTreeObserver.removeOnPreDrawListener(viewOnPreDrawListener)
            val viewTreeObserver = scrollView.viewTreeObserver
            viewOnPreDrawListener.scrollView = scrollView
            // Both flags reset to false, so the next pre-draw updates the buttons as soon as the
            // view can scroll either way. A view that cannot scroll at all keeps the buttons as
            // constructed, with next disabled.
            viewOnPreDrawListener.canScrollPrevious = false
            viewOnPreDrawListener.canScrollNext = false
            viewTreeObserver.addOnPreDrawListener(viewOnPreDrawListener)
        }
    }

    /**
     * 添加自定义 View
     */
    fun addView(view: View, position: BottomBarButtonPosition) {
        getLayoutContainer(position).addView(view)
    }

    fun hideButton(id: Int) {
        // GONE lets the container give the hidden button's space to the others.
        findViewById<BottomBarButton>(id).also { it.visibility = View.GONE }
    }

    // Runs the action bound by addPagingButtonToScrollView; anything it throws is caught and
    // dropped, so callers get no failure signal.
    fun performNext() {
        try {
            onNextClickAction()
        } catch (t: Throwable) {
        }
    }

    fun performPrevious() {
        try {
            onPreviousClickAction()
        } catch (t: Throwable) {
        }
    }

    fun removeButton(id: Int) {
        // Removes the button from whichever container holds it.
        val bottomBarButton: ViewGroup = findViewById<BottomBarButton>(id)
        val parentView: ViewGroup = bottomBarButton.parent as ViewGroup
        parentView.removeView(bottomBarButton)
    }

    /**
     * 解绑分页滚动
     */
    @JvmOverloads
    fun removePagingButtonToScrollView(
            scrollView: View,
            position: BottomBarButtonPosition = BottomBarButtonPosition.Right,
            keepTouchListener: Boolean = false) {
        // Passing null empties the container at that position.
        setButtons(null, position)
        // For views other than RecyclerView this clears every touch listener on the view, not only
        // the one this bar installed.
        if (!keepTouchListener) {
            if (scrollView is RecyclerView) {
                (scrollView as RecyclerView).removeOnItemTouchListener(recyclerViewOnItemTouchListener)
            } else {
                scrollView.setOnTouchListener(null)
            }
        }
        if (scrollView is RecyclerView) {
            scrollView.removeItemDecoration(recyclerViewItemDecoration)
        } else {
            scrollView.viewTreeObserver.removeOnPreDrawListener(viewOnPreDrawListener)
        }
    }

    // removeAllViews drops custom views added through addView as well as earlier buttons.
    fun setButtons(buttons: List<BottomBarButton>?, position: BottomBarButtonPosition) {
        val container = getLayoutContainer(position)
        container.removeAllViews()
        buttons?.forEach { container.addView(formatButton(it, position)) }
    }

    fun showButton(id: Int) {
        findViewById<BottomBarButton>(id).also { it.visibility = View.VISIBLE }
    }

    fun showLeftCenterDivider() {
        leftCenterDivider.visibility = View.VISIBLE
    }

    enum class BottomBarButtonPosition(val value: Int) {
        Left(0),
        Right(1),
        Center(2),
        CenterMatcherParent(3)
    }

    companion object {
        /** [DefaultPrevButtonClick] under its lower-case name: pages a scroll view one page back. */
        val defaultPrevButtonClick: (View) -> Unit
            @JvmName("defaultPrevButtonClickAction") get() = DefaultPrevButtonClick

        /** [DefaultNextButtonClick] under its lower-case name: pages a scroll view one page on. */
        val defaultNextButtonClick: (View) -> Unit
            @JvmName("defaultNextButtonClickAction") get() = DefaultNextButtonClick

        /**
         * Pages back by view type. For a LinearLayoutManager, with first fully visible item 10 and
         * last 14, the count is 4 and the new position is max(10 - 4 - 1, 0) = 5, placed 1 px from
         * the top. If no item is fully visible, both positions are -1 and it goes to 0. Other
         * layout managers and unlisted view types do nothing.
         */
        val DefaultPrevButtonClick: (View) -> Unit = { scrollView ->
            when (scrollView) {
                is RecyclerView -> {
                    val layoutManager = scrollView.layoutManager
                    when (layoutManager) {
                        is WRPagingRecyclerLayoutManager -> layoutManager.scrollToPreviousPage()
                        is LinearLayoutManager -> {
                            val columnCount = layoutManager.findLastCompletelyVisibleItemPosition() - layoutManager.findFirstCompletelyVisibleItemPosition()
                            val newPosition = Math.max(layoutManager.findFirstCompletelyVisibleItemPosition() - columnCount - 1, 0)
                            layoutManager.scrollToPositionWithOffset(newPosition, 1)
                        }
                    }
                }
                is WRListView -> scrollView.scrollToPreviousPage()
                is WRCoordinatorLayout -> scrollView.scrollBy(-scrollView.visibleContentHeight)
                is ScrollView -> if (scrollView.childCount == 1) {
                    val childView = scrollView.getChildAt(0)
                    if (childView is ViewGroup) {
                        val position = intArrayOf(0, 0)
                        val pagePos = intArrayOf(0, 0)
                        scrollView.getLocationInWindow(pagePos)
                        // 查找整体位于上一页范围内的第一个子 View，滚动到其顶部
                        var targetPos = -1
                        for (i in 0 until childView.childCount) {
                            val itemView = childView.getChildAt(i)
                            itemView.getLocationInWindow(position)
                            if (position[1] < pagePos[1] &&
                                    position[1] + scrollView.height >= pagePos[1] &&
                                    position[1] + itemView.height >= pagePos[1] - scrollView.height &&
                                    position[1] + itemView.height <= pagePos[1]) {
                                targetPos = i
                                break
                            }
                        }
                        if (targetPos >= 0) {
                            scrollView.scrollTo(0, childView.getChildAt(targetPos).top)
                        } else {
                            // No qualifying item: scroll back 80% of the height, for example 640
                            // px for an 800 px view.
                            scrollView.scrollBy(0, -(scrollView.height * 0.8).toInt())
                        }
                    }
                } else {
                    scrollView.scrollBy(0, -(scrollView.height * 0.8).toInt())
                }
                is WebView -> scrollView.scrollBy(0, -(scrollView.height * 0.8).toInt())
            }
        }

        /**
         * Pages forward by view type. For a LinearLayoutManager, with last fully visible item 14
         * of 30, item 15 is placed 1 px from the top, and the position is capped at itemCount - 1.
         * This path requires the adapter to be set.
         */
        val DefaultNextButtonClick: (View) -> Unit = { scrollView ->
            when (scrollView) {
                is RecyclerView -> {
                    val layoutManager = scrollView.layoutManager
                    when (layoutManager) {
                        is WRPagingRecyclerLayoutManager -> layoutManager.scrollToNextPage()
                        is LinearLayoutManager -> {
                            val newPosition = Math.min(layoutManager.findLastCompletelyVisibleItemPosition() + 1, scrollView.adapter!!.itemCount - 1)
                            layoutManager.scrollToPositionWithOffset(newPosition, 1)
                        }
                    }
                }
                is WRListView -> scrollView.scrollToNextPage()
                is WRCoordinatorLayout -> scrollView.scrollBy(scrollView.visibleContentHeight)
                is ScrollView -> if (scrollView.childCount == 1) {
                    val childView = scrollView.getChildAt(0)
                    if (childView is ViewGroup) {
                        val position = intArrayOf(0, 0)
                        val pagePos = intArrayOf(0, 0)
                        scrollView.getLocationInWindow(pagePos)
                        // 从后往前查找顶部位于当前可见区域内的子 View，滚动到其顶部
                        var targetPos = -1
                        // Searches from the end for the last child whose top lies below the
                        // ScrollView's top and at most one height below it. With the view at 100
                        // and height 800, and child tops at 150, 500, 850 and 1000, the child at
                        // 850 is chosen.
                        for (i in childView.childCount - 1 downTo 0) {
                            val itemView = childView.getChildAt(i)
                            itemView.getLocationInWindow(position)
                            if (position[1] > pagePos[1] &&
                                    position[1] <= pagePos[1] + scrollView.height) {
                                targetPos = i
                                break
                            }
                        }
                        // Index 0 is not accepted as a target, so when only the first child
                        // qualifies the view scrolls 80% instead.
                        if (targetPos > 0) {
                            scrollView.scrollTo(0, childView.getChildAt(targetPos).top)
                        } else {
                            scrollView.scrollBy(0, (scrollView.height * 0.8).toInt())
                        }
                    }
                } else {
                    scrollView.scrollBy(0, (scrollView.height * 0.8).toInt())
                }
                is WebView -> scrollView.scrollBy(0, (scrollView.height * 0.8).toInt())
            }
        }
    }
}
