/*
 * Hosts a comic reader screen built from a scrolling page list, a zoomable copy of the current
 * chapter's pages that replaces it while zooming, and a catalog, top bar and foot bar that
 * subclasses supply or show. Each touch event goes to a TouchHandler whose candidates come from
 * the subclass, and a ReaderGestureDetector set up here turns drags into catalog slides and taps
 * into bar toggles. A ReaderLayoutScroller holds the shared scroll position and reports through a
 * listener that slides the catalog sideways or the page list vertically; onLayout reapplies that
 * position after each layout. Zooming starts in onScaleBegin and ends when the scale falls back to
 * 1 or below.
 */
package com.tencent.calvaza.comic.layout

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout
import com.tencent.calvaza.comic.ComicReaderActionDelegate
import com.tencent.calvaza.comic.cursor.ComicReaderCursor
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.comic.view.ComicImageHolder
import com.tencent.calvaza.comic.view.ComicPageContainer
import com.tencent.calvaza.comic.view.experimental.ComicRecyclerView
import com.tencent.calvaza.comic.view.experimental.ZoomablePagesContainer
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.catalog.CatalogContainer
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.ReaderFootBar
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.reader.container.view.ReaderLayoutScroller
import com.tencent.calvaza.reader.container.view.ReaderTopBar
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect

/**
 * Subclasses must not rely on their own property initializers in getTouchCandidates or in
 * overrides of initSubView, because the init block calls them while this base constructor is still
 * running.
 */
abstract class BaseComicReaderLayout(context: Context, open var cursor: ComicReaderCursor) : QMUIWindowInsetLayout(context), TouchHandler.SuperDispatchTouchEvent {
    open val isActionBarShow: Boolean = false

    /**
     * If the catalog page is show.
     *
     * @return true if is shown.
     */
    open var isCatalogShow = false
    protected var mActionHandler: ComicReaderActionDelegate? = null
    /**
     * Number of eatLayout calls since the last resumeEatenLayout; while above zero, onLayout does
     * nothing.
     */
    protected var mEatenLayoutCount = 0
    /**
     * Width in pixels of the strip along the right edge where a horizontal drag may start opening
     * the catalog; set in init from CatalogContainer.
     */
    private val catalogEdgeSize: Int
    
    /**
     * Return the catalog view or null.
     *
     * @return the catalogView or null
     */
    abstract val catalogView: View?
    abstract protected val catalogMaskView: View?
    protected var mFootBar: ReaderFootBar? = null

    /**
     * The normal reading list; zoomablePagesView is built around it, so it is created first.
     */
    val pageContainer: ComicPageContainer by lazy {
        ComicPageContainer(context)
    }

    /**
     * Shown in place of pageContainer only while a chapter is zoomed; hideZoomPages empties it
     * again.
     */
    internal val zoomablePagesView: ZoomablePagesContainer by lazy {
        ZoomablePagesContainer(context, pageContainer)
    }
    protected val mThemeManager: ThemeManager by lazy {
        ThemeManager.getInstance()
    }

    /**
     * 创建用于触发显示目录的手势的触发宽度
     */
    protected val catalogToggleWidth = getResources().getDimensionPixelSize(R.dimen.reader_catalog_toggle_width)
    protected val mScroller: ReaderLayoutScroller by lazy {
        ReaderLayoutScroller(context)
    }
    /**
     * 创建捕捉手势的 detector
     * @return detector
     */
    protected val mGestureDetector: ReaderGestureDetector by lazy {
        ReaderGestureDetector(context, TAG)
    }
    protected val mTouchHandler: TouchHandler by lazy {
        TouchHandler()
    }
    /**
     * Turns the scroller's x and y into view offsets: a change in x moves the catalog and fades
     * its mask, otherwise a change in y moves pageContainer.
     */
    private val mScrollListener: ReaderLayoutScroller.ReaderLayoutScrollListener = object : ReaderLayoutScroller.ReaderLayoutScrollListener {
        override fun invalidate() {
            this@BaseComicReaderLayout.invalidate()
        }

        override fun onScrollStart() {}
        override fun onScrollEnd(x: Int, y: Int) {
            this@BaseComicReaderLayout.onScrollEnd(x, y)
        }

        override fun onOverEdgeTouchUp(direction: Int) {
            this@BaseComicReaderLayout.onOverEdgeTouchUp(direction)
        }

        // Direction 1 sets the top bar's pull status to true and any other direction sets it to
        // false; both calls pass true as the second argument.
        override fun onTouchMoveAtEdge(offset: Int, direction: Int) {
            if (direction == 1) {
                this@BaseComicReaderLayout.topBar.changePullStatus(true, true)
            } else {
                this@BaseComicReaderLayout.topBar.changePullStatus(false, true)
            }
        }

        override fun onTouchBeginMove(direction: Int) {}
        override fun scrollTo(x: Int, y: Int, close: Boolean) {
            // Horizontal motion wins: the vertical branch only runs when x already matches the
            // current scrollX.
            if (x != this@BaseComicReaderLayout.getScrollX()) {
                catalogView?.run {
                    // The catalog and its mask are made visible on the first horizontal step, so
                    // the slide has something to show.
                    if (visibility != View.VISIBLE) {
                        visibility = View.VISIBLE
                        catalogMaskView?.visibility = View.VISIBLE
                    }
                    // dx moves the catalog so its left edge ends at width - x (right-hand catalog)
                    // or its right edge ends at -x. Example: width 1080, x 300, current left 1080
                    // gives dx = 1080 - 300 - 1080 = -300, so the catalog's left edge moves to
                    // 780.
                    val dx = if (isShownCatalogRightIn) {
                        this@BaseComicReaderLayout.width - x - left
                    } else {
                        -x - right
                    }
                    offsetLeftAndRight(dx)
                }

                catalogView?.let { catalog ->
                    catalogMaskView?.let { mask ->
                        val maskViewWidth = catalog.layoutParams.width
                        val maskColor = androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.mask_bg)
                        val maskColorAlpha = Color.alpha(maskColor)
                        // The fraction grows linearly with the slide distance and reaches the mask
                        // color's own alpha / 255 when |x| equals the catalog's layout width.
                        // Example: width 600, |x| 300, alpha 128 gives (0.5 * 128).toInt() = 64,
                        // so 64 / 255 ≈ 0.25; the result is clamped to 0..1.
                        val scrollToPercent = Math.max(0f, Math.min((Math.abs(x).toFloat() / maskViewWidth * maskColorAlpha).toInt().toFloat() / 255, 1f))
                        val newColor = UIUtil.ColorUtil.setColorAlpha(maskColor, scrollToPercent)
                        mask.setBackgroundColor(newColor)
                    }
                }

            } else if (y != -this@BaseComicReaderLayout.pageContainer.top) {
                // Moves pageContainer so that its top ends at -y. Example: top 0, y 150 gives
                // deltaY = -150, so the list is lifted by 150 pixels.
                val deltaY = -pageContainer.top - y
                this@BaseComicReaderLayout.pageContainer.offsetTopAndBottom(deltaY)
                this@BaseComicReaderLayout.topBar.handleScrollOffset(y)
            }
        }

        // Applies relative deltas: a horizontal delta moves the catalog, otherwise a vertical
        // delta moves pageContainer.
        override fun scrollBy(dx: Int, dy: Int) {
            if (dx != this@BaseComicReaderLayout.getScrollX()) {
                catalogView?.run {
                    offsetLeftAndRight(dx)
                }
            } else if (dy != this@BaseComicReaderLayout.getScrollY()) {
                pageContainer.offsetTopAndBottom(dy)
            }
        }
    }

    /**
     * Gates double-tap zoom and every pinch callback from pageContainer; when false, no zoom
     * starts from those gestures.
     */
    var scaleEnabled = true
    
    /**
     * Toggle how the catalog accessed.
     *
     * @return If is shown in from right.
     */
    protected val isShownCatalogRightIn: Boolean = true
    /**
     * Handles taps on a ComicRecyclerView; one instance is attached to pageContainer and another
     * to zoomablePagesView.
     */
    inner class NavigateGestureListener(private val source: ComicRecyclerView) : ComicRecyclerView.NavigateGestureListener {
        private var mActionBarShown = false

        override fun onDown(event: MotionEvent) {
            // Records at touch-down whether the bars were showing, so onSingleTap decides from
            // that state.
            mActionBarShown = isActionBarShow
        }

        override fun onSingleTap(e: MotionEvent) {
            if (isBlockSingleTag(e)) {
                return
            }
            val tappedCenter = source.isTouchCenter(e)
            if (!tappedCenter) {
                // A tap away from the center scrolls by a fixed step and passes true when the tap
                // lies in the upper half of the view.
                source.smoothScrollByConst(e.rawY < source.getHeight() / 2)
            } else {
                if (!mActionBarShown) {
                    showTopBarAndFootBar()
                }
            }
        }

        /**
         * A center double tap hides the bars and toggles zoom: it zooms in when the page list is
         * showing and zooms out when the zoomed view has replaced it.
         */
        override fun onDoubleTap(event: MotionEvent) {
            if (source.isTouchCenter(event) && scaleEnabled) {
                hideActionBar()
                if (pageContainer.getVisibility() == View.VISIBLE) {
                    // onScaleBegin fills and shows the zoomable view first; zoomIn is posted so it
                    // runs after that view has been made visible.
                    onScaleBegin(event.x, event.y)
                    post { zoomablePagesView.zoomIn(event.x, event.y) }
                } else {
                    zoomablePagesView.zoomOut(event.x, event.y)
                }
            }
        }

    }

    private val footBarHeight: Int
        /**
         * 0 when there is no foot bar, so scrolls that reveal the foot bar become scrolls to 0.
         */
        private get() = if (mFootBar == null) 0 else mFootBar!!.height
    private val topBarHeight: Int
        private get() = topBar.getHeight()

    private val topBar: ReaderTopBar by lazy {
        // Inflated without a parent, so its layout params are set by hand: match parent width (-1)
        // and wrap content height (-2).
        val bar = LayoutInflater.from(context).inflate(R.layout.pull_to_add_bookmark, null) as ReaderTopBar
        bar.layoutParams = FrameLayout.LayoutParams(-1, -2)
        bar
    }

    val readerActionHandler: ComicReaderActionDelegate?
        get() = mActionHandler

    /**
     * Builds the two stacked children; zoomablePagesView is added last, so it draws above
     * pageContainer, and it starts as GONE.
     */
    protected open fun initSubView() {
        // Shared by both containers so that every page view added to either one gets the current
        // theme.
        val hierarchyListener: ViewGroup.OnHierarchyChangeListener = object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                mThemeManager.applyTheme(child)
            }

            override fun onChildViewRemoved(parent: View, child: View) {}
        }
        pageContainer.setOnHierarchyChangeListener(hierarchyListener)
        pageContainer.setNavigateGestureListener(NavigateGestureListener(pageContainer))
        pageContainer.setGestureListener(object : ComicPageContainer.ComicGestureListener {
            override fun onScaleBegin(page: ReaderPage?, view: View, x: Float, y: Float) {
                if (scaleEnabled) {
                    this@BaseComicReaderLayout.onScaleBegin(x, y)
                }
            }

            override fun onScaleEnd() {
                if (scaleEnabled) {
                    zoomablePagesView.scaleEnd()
                }
            }

            override fun onScale(x: Float, y: Float, factor: Float) {
                if (scaleEnabled) {
                    zoomablePagesView.scale(x, y, factor)
                }
            }
        })
        addView(pageContainer, -1, -1)
        zoomablePagesView.setOnHierarchyChangeListener(hierarchyListener)
        zoomablePagesView.visibility = GONE
        zoomablePagesView.setOnScaleListener(object : ZoomablePagesContainer.ScaleListener {
            // Vertical overscroll in the zoomed view is passed on as scrolling of the hidden page
            // list.
            override fun onOverScrollVertical(dy: Int) {
                pageContainer.scrollBy(0, dy)
            }

            // Once the user zooms back to a scale of 1 or less, maps the first visible zoomed page
            // back to the page list and leaves zoom mode.
            override fun onScaleEnd() {
                if (zoomablePagesView.scaleFactor <= 1f) {
                    if (zoomablePagesView.visibility == View.VISIBLE) {
                        // A missing child at the first visible index ends this step early, and the
                        // zoomed view stays shown.
                        val index = zoomablePagesView.findFirstVisibleItemPosition()
                        val child = zoomablePagesView.layoutManager?.findViewByPosition(index)
                        if (child == null) {
                            WRLog.log(Log.ERROR, TAG, "Cannot find visible child at index($index)")
                            return
                        }
                        val childOffset = zoomablePagesView.getChildOffset(child)
                        val zoomedPage: ReaderPage = zoomablePagesView.pagesAdapter.pages.get(index) as ReaderPage
                        val pageAdapter = pageContainer.pageAdapter
                        val wholePages = pageAdapter?.allData ?: listOf()
                        // pagesOffset is the chapter's start index in the full list. Example:
                        // chapter starts at 40 and zoomed index is 3, so oriPos is 43.
                        val oriPos = index + zoomablePagesView.pagesAdapter.pagesOffset
                        val originalPage = if (wholePages.size > oriPos) wholePages[oriPos] else null
                        pageContainer.visibility = View.VISIBLE
                        // Posted so that the scroll runs after pageContainer has been made visible
                        // again.
                        pageContainer.post(Runnable {
                            // The mapped page counts only if its chapterUid and pageIdx both match
                            // the zoomed page; otherwise an error is logged and the list is not
                            // scrolled.
                            if (originalPage == null
                                    || zoomedPage.chapterUid != originalPage.chapterUid
                                    || zoomedPage.pageIdx != originalPage.pageIdx) {
                                WRLog.log(Log.ERROR, TAG, "Original page[" + oriPos + "] not found. pages[" + wholePages.size + "]")
                            } else {
                                // childOffset keeps the page at the same pixel position it had in
                                // the zoomed view.
                                pageContainer.scrollToPositionWithOffset(pageContainer.pageAdapter?.getDataPosition(oriPos) ?: 0, childOffset)
                            }
                            // Runs whether or not the page matched, so zoom mode is always left
                            // here.
                            hideZoomPages()
                        })
                    }
                }
            }
        })
        zoomablePagesView.setNavigateGestureListener(NavigateGestureListener(zoomablePagesView))
        addView(zoomablePagesView, -1, -1)
    }

    protected fun initGesture() {
        mGestureDetector.setReaderGesture(object : ReaderGestureDetector.ReaderGesture() {
            // isScrolling is true while a horizontal drag is opening the catalog; mFlanged records
            // that a fling happened; mIgnoreClick drops the click that stops a fling.
            private var isScrolling = false
            private var mFlanged = false
            private var mIgnoreClick = false

            override fun onClick(ev: MotionEvent): Boolean {
                return if (!mIgnoreClick) gestureOnClick(ev) else false
            }

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                mFlanged = true
                // A leftward fling during a catalog drag finishes the slide with the fling's speed
                // and makes the page list scrollable again.
                if (isScrolling && velocityX < 0 && canScrollCatalogOpen(e1, e2)) {
                    isScrolling = false
                    pageContainer.scrollable = true
                    mScroller.handleHorizontalFling(-1, 2, velocityX)
                    return true
                }
                return super.onFling(e1, e2, velocityX, velocityY)
            }

            override fun onTouchEnd(ev: MotionEvent): Boolean {
                // Ends a catalog drag: the list can scroll again and the scroller settles using
                // catalogToggleWidth as its threshold.
                if (isScrolling) {
                    isScrolling = false
                    pageContainer.scrollable = true
                    if (isShownCatalogRightIn) {
                        return mScroller.handleScrollHorizontal(0, catalogToggleWidth, null, ev)
                    }
                }
                // True is returned whenever no catalog drag was active.
                return true
            }

            override fun onTouchEndWithTwoPointers(ev: MotionEvent): Boolean {
                // A two-pointer release is logged as a brightness gesture before the default
                // handling.
                OsslogCollect.logReader("Reader_GestureBrightness")
                return super.onTouchEndWithTwoPointers(ev)
            }

            override fun onTouchStart(ev: MotionEvent): Boolean {
                // A tap that stops a running fling must not count as a click
                mIgnoreClick = mFlanged && pageContainer.isScrolling()
                mFlanged = false
                return super.onTouchStart(ev)
            }

            override fun scrollDown(e1: MotionEvent, e2: MotionEvent): Boolean {
                return gestureScrollDown(e1, e2)
            }

            override fun scrollLeft(e1: MotionEvent, e2: MotionEvent): Boolean {
                val handled: Boolean
                // A qualifying drag sets the range 0 to width and locks the page list so that the
                // drag moves only the catalog.
                if (canScrollCatalogOpen(e1, e2)) {
                    isScrolling = true
                    mScroller.setRange(0, width)
                    pageContainer.scrollable = false
                    handled = mScroller.handleScrollHorizontal(0, width / 2, e1, e2)
                } else {
                    // Other leftward drags are consumed only while the scroller is animating.
                    handled = mScroller.isFlying()
                }
                return handled
            }

            override fun scrollRight(e1: MotionEvent, e2: MotionEvent): Boolean {
                return mScroller.isFlying()
            }

            override fun scrollUp(e1: MotionEvent, e2: MotionEvent): Boolean {
                // An upward drag animates the scroll back to the origin but returns false, so the
                // event is not consumed.
                mScroller.scrollTo(0, 0, true)
                return false
            }
        })
        // The candidates come from the subclass and are called here during construction.
        mTouchHandler.setCandidates(getTouchCandidates())
    }

    /**
     * True when the catalog opens from the right, the drag is more horizontal than vertical and it
     * started near the right edge. Example: width 1080 and catalogEdgeSize 40 require e1.x > 1040.
     */
    private fun canScrollCatalogOpen(e1: MotionEvent, e2: MotionEvent): Boolean {
        return isShownCatalogRightIn && (Math.abs(e1.x - e2.x) > Math.abs(e1.y - e2.y)
                && e1.x > width - catalogEdgeSize)
    }

    /**
     * 捕捉点击事件完成时回调
     *
     * @param ev 事件
     * @return 是否消耗掉事件
     */
    protected fun gestureOnClick(ev: MotionEvent): Boolean {
        val y = ev.y.toInt()
        val hasActionBar = isActionBarShow
        // Any tap hides bars that are showing, so a center tap toggles the bars.
        if (hasActionBar) {
            hideActionBar()
        }
        // Example: height 1800 makes the middle band 600..1200 inclusive.
        val oneThirdScreenHeight = getHeight() / 3
        // A tap in the middle third of the screen shows the bars
        if (oneThirdScreenHeight <= y && oneThirdScreenHeight * 2 >= y) {
            if (!hasActionBar) {
                showTopBarAndFootBar()
            }
            return true
        }
        // Taps outside the middle band are consumed too.
        return true
    }

    internal fun hideZoomPages() {
        zoomablePagesView.visibility = View.GONE
        // Clearing the pages means the hidden zoomed view keeps no chapter data; onScaleBegin
        // fills it again.
        zoomablePagesView.pagesAdapter.pages.clear()
        zoomablePagesView.pagesAdapter.notifyDataSetChanged()
    }

    override fun computeScroll() {
        // Advances the scroller animation each frame, so its listener can move views before the
        // normal scroll work runs.
        mScroller.computeScroll()
        super.computeScroll()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every event goes to the TouchHandler and is reported as handled; the normal dispatch
        // path is reached through superDispatchTouchEvent.
        mTouchHandler.onLogicTouchEvent(ev);
        return true
    }

    /**
     * Ask not to change the layout. Layout stays blocked until resumeEatenLayout() is called.
     */
    fun eatLayout() {
        mEatenLayoutCount++
    }

    protected fun gestureScrollDown(e1: MotionEvent, e2: MotionEvent): Boolean {
        // Downward drags are never consumed here.
        return false
    }

    protected abstract fun getTouchCandidates(): Array<out TouchInterface>
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return mTouchHandler.interceptTouch(ev)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // While layout is eaten, children keep their present positions.
        if (mEatenLayoutCount > 0) {
            return
        }
        super.onLayout(changed, left, top, right, bottom)
        // Layout puts children back at their laid-out places and drops earlier offsets, so the
        // scroller's current x and y are applied again without animation.
        mScroller.scrollTo(mScroller.getCurrX(), mScroller.getCurrY(), false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mFootBar?.let {
            val lp = it.getLayoutParams()
            if (lp != null) {
                // Gravity BOTTOM with a negative margin equal to its own height places the foot
                // bar just below the bottom edge.
                val lp2 = lp as FrameLayout.LayoutParams
                lp2.gravity = Gravity.BOTTOM
                lp2.bottomMargin = -it.getMeasuredHeight()
            }
        }
    }

    protected open fun onOverEdgeTouchUp(direction: Int) {
        // Directions 1, 0 and 2 and unknown values behave as follows: 1 and unknown values animate
        // back to 0, 3 scrolls to the foot bar's height, and 0 and 2 do nothing.
        when (direction) {
            0 -> {
            }
            1 -> mScroller.scrollTo(0, 0, true)
            2 -> {
            }
            3 -> mScroller.scrollTo(0, footBarHeight, true)
            else -> mScroller.scrollTo(0, 0, true)
        }
    }

    protected open fun onScrollEnd(x: Int, y: Int) {}
    /**
     * Starts zoom mode for the image page under (x, y): it copies that page's chapter into the
     * zoomable view, lines it up with the page list and hides the list; it returns false when no
     * image page lies under the point.
     */
    fun onScaleBegin(x: Float, y: Float): Boolean {
        val childView: View? = pageContainer.findChildViewUnder(x, y)
        if (childView != null) {
            val holder = pageContainer.getChildViewHolder(childView)
            if (holder is ComicImageHolder) {
                val current = holder.mReaderPage!!
                zoomablePagesView.restore()
                val pageAdapter = pageContainer.pageAdapter
                val wholePages = pageAdapter?.allData ?: listOf()
                // startPos and endPos are the first and last indices with the current chapterUid.
                // Example: pages 0-9 in chapter A and 10-24 in chapter B with B tapped give 10 and
                // 24, so subList(10, 25).
                var startPos = -1
                run {
                    var i = 0
                    val size = wholePages.size
                    while (i < size) {
                        if (wholePages[i].chapterUid == current.chapterUid) {
                            startPos = i
                            break
                        }
                        ++i
                    }
                }
                var endPos = -1
                run {
                    val iterator = wholePages.listIterator(wholePages.size)
                    while (iterator.hasPrevious()) {
                        if (iterator.previous().chapterUid == current.chapterUid) {
                            // After previous() moves to the match, nextIndex() is the match's own
                            // index.
                            endPos = iterator.nextIndex()
                            break
                        }
                    }
                }
                val pagesOfChapter = wholePages.subList(startPos, endPos + 1)
                zoomablePagesView.pagesAdapter.setPages(pagesOfChapter)
                // The offset lets the zoomed view's onScaleEnd map its indices back to the full
                // list.
                zoomablePagesView.pagesAdapter.pagesOffset = startPos
                zoomablePagesView.pagesAdapter.notifyDataSetChanged()
                val index = current.comicImage!!.pageNumber
                // The position is pageNumber - 1 and the offset is the tapped page's top, so the
                // zoomed copy starts where the original page sits.
                zoomablePagesView.scrollToPositionWithOffset(index - 1, childView.top)
                // tranY keeps edge gaps visible: the first page's gap above its top, or the gap
                // below the last page when index equals current.chapter.wordCount.
                if (index == 1 && childView.top >= 0) {
                    zoomablePagesView.tranY = childView.top.toFloat()
                } else if (index == current.chapter.wordCount
                        && childView.bottom <= pageContainer.height) {
                    zoomablePagesView.tranY = (childView.bottom - pageContainer.height).toFloat()
                } else if (index == 2) {
                    // Follow the previous page while its top is still inside the view
                    val prevHolder: RecyclerView.ViewHolder? = pageContainer.findViewHolderForLayoutPosition(holder.layoutPosition - 1)
                    if (prevHolder != null) {
                        if (prevHolder.itemView.top > 0) {
                            zoomablePagesView.tranY = prevHolder.itemView.top.toFloat()
                        }
                    }
                } else if (index == pagesOfChapter.size - 1) {
                    // Follow the next page while its bottom is still inside the view
                    val nextHolder: RecyclerView.ViewHolder? = pageContainer.findViewHolderForLayoutPosition(holder.layoutPosition + 1)
                    if (nextHolder != null) {
                        if (nextHolder.itemView.bottom < pageContainer.height) {
                            zoomablePagesView.tranY = (nextHolder.itemView.bottom - pageContainer.height).toFloat()
                        }
                    }
                }
                // The zoomed view is shown before the page list is hidden, so the pages stay on
                // screen.
                zoomablePagesView.visibility = View.VISIBLE
                pageContainer.visibility = View.GONE
                return true
            }
        }
        return false
    }

    fun resetZoomStatus() {
        // Leaves zoom mode without syncing the page list's scroll position.
        hideZoomPages()
        if (pageContainer.visibility != View.VISIBLE) {
            pageContainer.visibility = View.VISIBLE
        }
    }

    open fun onBackPressed(): Boolean {
        return false
    }

    /**
     * 显示底部控制菜单栏
     *
     * @param show 是否显示
     */
    fun scrollMenuBar(show: Boolean) {
        // True lifts the page list by the foot bar's height; false animates back to 0.
        if (show) {
            mScroller.scrollTo(0, footBarHeight, true)
        } else {
            mScroller.scrollTo(0, 0, true)
        }
    }

    /**
     * Subclasses return true to make NavigateGestureListener ignore a single tap.
     */
    protected open fun isBlockSingleTag(e: MotionEvent):Boolean{
          return false
    }

    /**
     * 展示/关闭目录
     *
     * @param show 是否展示
     */
    open fun scrollCatalog(show: Boolean) {}

    /**
     * 设置动作栏的代理
     *
     * @param handler 代理
     */
    fun setReaderActionHandler(handler: ComicReaderActionDelegate) {
        mActionHandler = handler
        // The handler is also passed to pageContainer.
        pageContainer.setReaderActionHandler(handler)
    }

    fun resumeEatenLayout() {
        if (mEatenLayoutCount > 0) {
            // One call clears all earlier eatLayout calls, however many there were.
            mEatenLayoutCount = 0
            // The layout is requested only when some layout was eaten.
            requestLayout()
        }
    }

    fun screenChange() {
        requestLayout()
    }

    open fun hideActionBar() {}
    open fun hideMoreMenuDialog() {}

    // 更改阅读页背景色
    open fun changeReaderTheme(theme: Int) {
        mThemeManager.changeTheme(theme)
        // Reapplies the theme to this layout; children added later get it through the hierarchy
        // listener.
        mThemeManager.applyTheme(this)
    }

    protected abstract fun needShowShareGuideWhenScreenShot(): Boolean

    open fun showTopBarAndFootBar(isShow: Boolean = true) {}
    open fun showSharePictureGuideView(review: Review) {}
    open fun showSharePictureDialog(review: Review) {}
    open fun notifyCatalogFrameChanged() {}
    open fun notifyProgressTableStateChanged() {}
    open fun notifyActionFrameChanged() {}
    open fun notifyActionFrameTopBarChanged() {}
    open fun notifyActionFrameIconChanged() {}
    open fun notifyDataSetChanged() {}
    open fun showReviewLayout(review: List<Review>?, animated: Boolean = false) {}

    override fun superDispatchTouchEvent(ev: MotionEvent): Boolean {
        // An IllegalArgumentException thrown by the default dispatch is reported as unhandled
        // instead of being passed on.
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    open fun showBuyWinGiftTips() {}
    companion object {
        /**
         * Log tag, also passed as the gesture detector's name.
         */
        var TAG = "BaseComicReaderLayout"
    }

    init {
        // The listener is set first, so any scroll from the steps below reaches the views.
        mScroller.setReaderLayoutScrollListener(mScrollListener)
        catalogEdgeSize = CatalogContainer.getCatalogEdgeSlop(context)
        // Children are added before the theme is applied to the whole tree and before gestures are
        // set up.
        initSubView()
        mThemeManager.applyTheme(this)
        initGesture()
    }
}
