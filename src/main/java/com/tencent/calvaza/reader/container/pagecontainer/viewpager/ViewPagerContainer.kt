/*
 * Shows reader pages in a ViewPager2 whose RecyclerView holds one adapter item per page, and
 * switches between single pages and two-page spreads based on size and showDoublePage. A
 * PageLayoutManager strategy, SINGLE_PAGE or DOUBLE_PAGE, answers the first, last and visible page
 * queries, bookmark operations, neighbour lookups and page selection, and the container forwards
 * those calls to whichever instance is current. Page turns go through setCurrentItem; the
 * page-change callback then attaches the Selection to the new view and calls selectPage, and
 * defers both until scrolling returns to idle. Adapter changes arrive through a DataSetObserver
 * registered in initAdapter and are dropped while the RecyclerView is computing layout.
 * initAdapter must run before anything that reads mAdapter.
 */
package com.tencent.calvaza.reader.container.pagecontainer.viewpager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.viewpager2.widget.ViewPager2
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.screen.ScreenMode
import com.tencent.calvaza.feature.FeatureEnableDoublePageRatio
import com.tencent.calvaza.feature.FeatureEnableDoublePageScreenSize
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer
import com.tencent.calvaza.reader.container.pagecontainer.CharPosition
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.pageview.PageViewInf
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.touch.selection.Selection
import com.tencent.calvaza.reader.container.touch.selection.SelectionListener
import com.tencent.calvaza.reader.container.view.ReaderActionFrame
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.reader.container.view.ZoomableView
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.segment.ContentSegment
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.storage.setting.ReaderSettingInterface
import com.tencent.calvaza.util.Machine
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.viewpager.DoublePagerSnapHelper
import com.tencent.calvaza.viewpager.WRLinearSmoothScroller
import com.tencent.calvaza.viewpager.WRViewPager2
import moai.core.utilities.structure.Size
import moai.feature.Features
import org.jetbrains.anko.AnkoLogger
import java.util.ArrayList

/**
 * isVertical sets the pager orientation and is passed to Selection and to gesture setup, so it
 * decides both how pages scroll and how selection treats coordinates.
 */
open class ViewPagerContainer(
    context: Context,
    /**
     * 是否竖版滑动
     */
    isVertical: Boolean = false
) : BasePageContainer(context), TouchInterface, TouchHandler.SuperDispatchTouchEvent,
    SelectionListener, ZoomableView,
    RecyclerView.OnChildAttachStateChangeListener, AnkoLogger {
    /**
     * Assigned only in initAdapter; any earlier read, for example through currentPage or
     * setReaderActionHandler, throws because the property is lateinit.
     */
    protected lateinit var mAdapter: ViewPagerAdapter
    /**
     * Created in initGesture, which the init block calls, so it already exists when initAdapter
     * hands it to the adapter.
     */
    protected lateinit var mSelection: Selection
    override val selection: Selection get() = mSelection
    protected lateinit var mTouchHandler: TouchHandler
    protected var mCallback: BasePageContainer.Callback? = null

    /**
     * Runs from the adapter observer's onChanged. A virtual view page is first converted to a real
     * one through VirtualPage.view2real, then every item is rebound, then the pager jumps to that
     * page without animation. It is skipped during layout because RecyclerView rejects change
     * notifications while it computes a layout.
     */
    private fun dataSetChanged(newPage: Int) {
        if (recyclerView.isComputingLayout) {
            // recyclerView 正在 layout 时不执行
            return
        }
        var page = newPage
        if (VirtualPage.isVirtualViewPage(page)) page =
            VirtualPage.view2real(mAdapter.cursor, page)
        ELog.log(Log.INFO, loggerTag, "dataSetChanged:$newPage page:$page")
        mAdapter.notifyDataSetChanged()
        // -1 means there is no target page: the items are rebound and the current item stays where
        // it is.
        if (page != -1) {
            setCurrentItem(page, false)
        }
    }

    /**
     * Holds a pending request from requestDataSetChange; it is cleared once the request has been
     * run.
     */
    private var mOnRequestDataSetChanged: BasePageContainer.OnRequestDataSetChanged? = null
    /**
     * Kept so that later initAdapter calls reuse the same observer object instead of building a
     * new one.
     */
    private var mDataSetObserver: ViewPagerAdapter.DataSetObserver? = null
    /**
     * Rebinds only the items on screen: the current item, plus the next one in two-page layout.
     * For example, with current item 6 in a spread, items 6 and 7 are rebound. If the range
     * notification throws, it falls back to a full rebind and reports the exception once.
     */
    private fun dataSetInvalidated() {
        if (recyclerView.isComputingLayout) {
            // recyclerView 正在 layout 时不执行
            return
        }
        try {
            ELog.log(Log.INFO, loggerTag, "dataSetInvalidated current item:${viewPager.getCurrentItem()}")
            mAdapter.notifyItemRangeChanged(
                viewPager.getCurrentItem(),
                if (isDoublePageLayout) 2 else 1
            )
        } catch (e: Exception) {
            mAdapter.notifyDataSetChanged()
            WRCrashReport.reportToRDMOnce("dataSetInvalidated error", e)
        }
    }

    /**
     * Returns the page number carried by a PageViewInf. Any other child yields -1001, and
     * DOUBLE_PAGE's neighbour lookups map that value to null.
     */
    private fun getPage(child: View): Int {
        return if (child is PageViewInf) {
            child.page.page
        } else {
            -1001
        }
    }

    /**
     * Non-page children yield Int.MIN_VALUE rather than a chapter uid.
     */
    private fun getPageChapterUid(child: View): Int {
        return if (child is PageViewInf) {
            child.page.chapterUid
        } else {
            Int.MIN_VALUE
        }
    }

    /**
     * Single-page behaviour: first and last both mean the current item, bookmark calls touch only
     * the current page view, and hit tests ignore the coordinates. DOUBLE_PAGE overrides these
     * methods for spreads.
     */
    private open inner class PageLayoutManager {
        open fun getFirstChapterUid(): Int {
            return currentChapterUid
        }

        open fun getLastChapterUid(): Int {
            return currentChapterUid
        }

        open fun getFirstPage(): Int {
            return currentPage
        }

        open fun getLastPage(): Int {
            return currentPage
        }

        open fun getFirstView(): View? {
            return currentView
        }

        open fun getLastView(): View? {
            return currentView
        }

        open fun hideCurrentPageBookmark(hideBookmark: Boolean) {
            hidePageBookMark(currentPageView, hideBookmark)
        }

        open fun isCurrentPageBookmark(): Boolean = isPageBookMark(currentPageView)
        open fun isCurrentPageSupportBookmark(): Boolean = currentPageView != null

        open fun getPageViewAtPosition(x: Int, y: Int): PageView? {
            return currentPageView
        }

        /**
         * In single layout one page spans the whole usable width.
         */
        open fun getPageViewWith(): Int {
            return getUseFulWidth()
        }

        open fun setCurrentPageBookmark(bookmark: Boolean, immediatelyShow: Boolean) {
            setPageBookMark(currentPageView, bookmark, immediatelyShow)
        }

        open val visibleChapters: IntArray
            get() = intArrayOf(currentChapterUid)
        open val visiblePages: IntArray
            get() = intArrayOf(currentPage)
        /**
         * Returns null when the current position has no laid-out view yet.
         */
        open fun getVisibleViews(): Array<View?>? {
            val currentView = currentView ?: return null
            return arrayOf(currentView)
        }

        /**
         * Converts the adapter position to a page number with minusHeaderPageIfNeeded. It stores
         * that page in firstPageInfo as (page, position, page + 1), pushes it to the adapter as
         * the current page info, and then tells the callback that population has finished.
         */
        open fun selectPage(position: Int, userAction: Boolean) {
            val page = VirtualPage.minusHeaderPageIfNeeded(
                mAdapter.cursor,
                position,
                mAdapter.readConfig
            )
            firstPageInfo.update(page, position, page + 1)
            ELog.log(Log.INFO, loggerTag, "selectPage pos:$position page:$page, userAction:$userAction")
            mAdapter.setPageInfo(page, position, userAction)
            mCallback?.onPopulateFinish()
        }

        /**
         * Looks up the neighbour by adapter position currentItem + 1, so it returns null until the
         * layout manager has laid that item out.
         */
        open fun getNextPageView(page: Int): PageView? {
            return viewPager.layoutManager.findViewByPosition(viewPager.currentItem + 1) as? PageView
        }

        open fun getPrevPageView(page: Int): PageView? {
            return viewPager.layoutManager.findViewByPosition(viewPager.currentItem - 1) as? PageView
        }
    }

    /**
     * Pager subclass that installs a snap helper that follows the current layout, and that forces
     * spreads to begin at even positions.
     */
    private inner class DoublePageCompatViewPager : WRViewPager2 {
        constructor(context: Context) : super(context)

        override fun getSnapHelper(): SnapHelper {
            return DoublePageCompatSnapHelper(
                super.getSnapHelper(),
                DoublePagerSnapHelper(this)
            )
        }

        override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
            if (isDoublePageLayout) {
                // Clearing the lowest bit rounds down to an even item, so 5 becomes 4 and 4 stays
                // 4. The left page of a spread is then always an even position, and currentItem +
                // 1 is its right page.
                super.setCurrentItem(item and 1.inv(), smoothScroll)
            } else {
                super.setCurrentItem(item, smoothScroll)
            }
        }
    }

    /**
     * Delegates every snap decision to one of two helpers, chosen on each call by
     * isDoublePageLayout, so a switch between layouts needs no new helper.
     */
    private inner class DoublePageCompatSnapHelper(
        private val pagerSnapHelper: SnapHelper,
        private val doublePagerSnapHelper: SnapHelper
    ) : SnapHelper() {
        override fun calculateDistanceToFinalSnap(
            layoutManager: RecyclerView.LayoutManager,
            targetView: View
        ): IntArray? {
            return if (isDoublePageLayout) {
                doublePagerSnapHelper.calculateDistanceToFinalSnap(layoutManager, targetView)
            } else {
                pagerSnapHelper.calculateDistanceToFinalSnap(layoutManager, targetView)
            }
        }

        override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
            return if (isDoublePageLayout) {
                doublePagerSnapHelper.findSnapView(layoutManager)
            } else {
                pagerSnapHelper.findSnapView(layoutManager)
            }
        }

        override fun findTargetSnapPosition(
            layoutManager: RecyclerView.LayoutManager?,
            velocityX: Int,
            velocityY: Int
        ): Int {
            return if (isDoublePageLayout) {
                doublePagerSnapHelper.findTargetSnapPosition(layoutManager, velocityX, velocityY)
            } else {
                pagerSnapHelper.findTargetSnapPosition(layoutManager, velocityX, velocityY)
            }
        }

        /**
         * The scroller receives this composite helper, so animated scrolls also snap according to
         * the current layout.
         */
        override fun createScroller(layoutManager: RecyclerView.LayoutManager): RecyclerView.SmoothScroller {
            return WRLinearSmoothScroller(context, this)
        }
    }

    /**
     * Base behaviour serves single-page layout unchanged.
     */
    private val SINGLE_PAGE = PageLayoutManager()
    /**
     * Spread behaviour: the left page is the current item, and the right page is currentItem + 1,
     * clamped to the last item.
     */
    private val DOUBLE_PAGE: PageLayoutManager = object : PageLayoutManager() {
        override fun getFirstChapterUid(): Int {
            return currentChapterUid
        }

        override fun getFirstPage(): Int {
            return currentPage
        }

        override fun getFirstView(): View? {
            return leftView
        }

        // When the right view is not laid out, the chapter is computed from the adapter position
        // through the cursor instead of a view.
        override fun getLastChapterUid(): Int {
            val rightView = rightView
            return if (rightView == null) mAdapter.cursor.getChapterUidByPage(
                VirtualPage.minusHeaderPageIfNeeded(
                    mAdapter.cursor,
                    viewPager.currentItem + 1,
                    mAdapter.readConfig
                )
            ) else getPageChapterUid(rightView)
        }

        override fun getLastPage(): Int {
            val rightView = rightView
            return if (rightView == null) VirtualPage.minusHeaderPageIfNeeded(
                mAdapter.cursor,
                viewPager.currentItem + 1,
                mAdapter.readConfig
            ) else getPage(rightView)
        }

        override fun getLastView(): View? {
            return rightView
        }

        // Splits the container at half its width: with width 2000, x = 1200 hits the right page
        // and x = 1000 hits the left page.
        override fun getPageViewAtPosition(x: Int, y: Int): PageView? {
            return if (x > width / 2) {
                rightPageView
            } else {
                leftPageView
            }
        }

        // Each page of a spread gets half the usable width.
        override fun getPageViewWith(): Int {
            return getUseFulWidth() / 2
        }

        // A spread counts as bookmarked if either page is bookmarked, but it supports bookmarks
        // only when both page views exist.
        override fun isCurrentPageBookmark(): Boolean = isPageBookMark(leftPageView) || isPageBookMark(rightPageView)
        override fun isCurrentPageSupportBookmark(): Boolean = leftPageView != null && rightPageView != null

        override fun hideCurrentPageBookmark(hideBookmark: Boolean) {
            hidePageBookMark(leftPageView, hideBookmark)
            hidePageBookMark(rightPageView, hideBookmark)
        }

        // Reports one chapter when both pages of the spread share a chapter, and two chapters
        // otherwise.
        override val visibleChapters: IntArray
            get() {
                val chapterId = getFirstChapterUid()
                val lastChapter = getLastChapterUid()
                return if (chapterId != lastChapter) {
                    intArrayOf(chapterId, lastChapter)
                } else {
                    intArrayOf(chapterId)
                }
            }
        override val visiblePages: IntArray
            get() {
                val firstPage = getFirstPage()
                val lastPage = getLastPage()
                return if (firstPage != lastPage) {
                    intArrayOf(firstPage, lastPage)
                } else {
                    intArrayOf(getFirstPage())
                }
            }

        // Returns whichever of the two views exist, or null when neither is laid out.
        override fun getVisibleViews(): Array<View?>? {
            val leftView = leftView
            val rightView = rightView
            return if (leftView != null && rightView != null) {
                arrayOf(leftView, rightView)
            } else if (leftView != null) {
                arrayOf(leftView)
            } else if (rightView != null) {
                arrayOf(rightView)
            } else {
                null
            }
        }

        // Setting a bookmark marks only the right page; clearing it clears both pages, so a mark
        // on either page is removed.
        override fun setCurrentPageBookmark(bookmark: Boolean, immediatelyShow: Boolean) {
            setPageBookMark(rightPageView, bookmark, immediatelyShow)
            if (!bookmark) {
                setPageBookMark(leftPageView, bookmark, immediatelyShow)
            }
        }

        // firstPageInfo records the left page, but the adapter receives the right page at position
        // + 1. The right index is clamped to the last item, so with 9 items and position 8 both
        // sides resolve to page index 8.
        override fun selectPage(position: Int, userAction: Boolean) {
            val leftPageIndex = VirtualPage.minusHeaderPageIfNeeded(
                mAdapter.cursor,
                position,
                mAdapter.readConfig
            )
            firstPageInfo.update(leftPageIndex, position, leftPageIndex + 1)
            val rightPageIndex = VirtualPage.minusHeaderPageIfNeeded(
                mAdapter.cursor,
                (position + 1).coerceAtMost(mAdapter.getItemCount() - 1),
                mAdapter.readConfig
            )
            ELog.log(
                Log.INFO,
                loggerTag,
                "selectPage pos:$position left page:$leftPageIndex, right Page:$rightPageIndex, userAction:$userAction"
            )
            mAdapter.setPageInfo(rightPageIndex, position + 1, userAction)
            mCallback?.onPopulateFinish()
        }

        private val leftPageView: PageView?
            get() = leftView as? PageView
        private val rightPageView: PageView?
            get() = rightView as? PageView
        private val leftView: View?
            get() = currentView
        // The same clamp means that on the final item rightView and leftView are the same view.
        private val rightView: View?
            get() {
                val view = viewPager.layoutManager.findViewByPosition(
                    (viewPager.currentItem + 1).coerceAtMost(
                        mAdapter.getItemCount() - 1
                    )
                )
                if (view == null) {
                    WRLog.log(Log.INFO, loggerTag, "rightView is null")
                }
                return view
            }

        // For the left page the previous view is the item before the spread; for the right page it
        // is the left page of the same spread. Any other page, including -1001, gets null.
        override fun getPrevPageView(page: Int): PageView? {
            return when (page) {
                -1001 -> null
                getFirstPage() -> viewPager.layoutManager.findViewByPosition(viewPager.currentItem - 1) as? PageView
                getLastPage() -> leftPageView
                else -> null
            }
        }

        // For the left page the next view is the right page of the same spread; for the right page
        // it is the item at currentItem + 2, the left page of the following spread.
        override fun getNextPageView(page: Int): PageView? {
            return when (page) {
                -1001 -> null
                getFirstPage() -> rightPageView
                getLastPage() -> viewPager.layoutManager.findViewByPosition(viewPager.currentItem + 2) as? PageView
                else -> null
            }
        }
    }

    /**
     * -1 until the first onMeasure; until then, the size helpers fall back to display size.
     */
    private var mLastMeasuredWidth = -1
    private var mLastMeasuredHeight = -1

    /**
     * The pager's own user input is disabled; touches reach it through this container's
     * TouchHandler and onScrollerTouchEvent.
     */
    protected val viewPager: WRViewPager2 = DoublePageCompatViewPager(
        context
    ).apply {
        isUserInputEnabled = false
        orientation = if (isVertical) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
        // Tracks scroll state so that onScrollStart and onScrollFinish fire only on transitions to
        // and from idle, and holds back page selection until a scroll settles.
        registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            private var lastState: Int = ViewPager2.SCROLL_STATE_IDLE
            private var needToSelectedPosition: Int = -1

            // Leaving idle starts a scroll. Returning to idle finishes it and then runs any attach
            // and select that onPageSelected deferred, attach first.
            override fun onPageScrollStateChanged(state: Int) {
                if (lastState == ViewPager2.SCROLL_STATE_IDLE && state != ViewPager2.SCROLL_STATE_IDLE) {
                    onScrollStart()
                } else if (lastState != ViewPager2.SCROLL_STATE_IDLE && state == ViewPager2.SCROLL_STATE_IDLE) {
                    onScrollFinish()
                    if (needToAttachedPosition != -1) {
                        attachPageView(needToAttachedPosition)
                        needToAttachedPosition = -1
                    }
                    if (needToSelectedPosition != -1) {
                        selectPage(needToSelectedPosition, true)
                        needToSelectedPosition = -1
                    }
                }
                lastState = state
            }

            // When idle, for example after a jump without animation, the page is attached and
            // selected at once using the userAction flag that setCurrentItem set. During a scroll
            // the position is stored and is later selected with userAction true.
            override fun onPageSelected(position: Int) {
                ELog.log(Log.INFO, loggerTag, "onPageSelected $position")
                if (lastState == ViewPager2.SCROLL_STATE_IDLE) {
                    attachPageView(position)
                    selectPage(position, userAction)
                    needToSelectedPosition = -1
                } else {
                    needToAttachedPosition = position
                    needToSelectedPosition = position
                }
            }

            // If the view is laid out, the Selection gets it when it is a PageView, or null
            // otherwise. If not, the position is stored so that onChildViewAttachedToWindow can
            // finish the attach when the view arrives.
            private fun attachPageView(position: Int) {
                viewPager.layoutManager.findViewByPosition(position)?.let {
                    if (it is PageView) {
                        needToAttachedPosition = -1
                        mSelection.attachPageView(it)
                    } else {
                        needToAttachedPosition = -1
                        mSelection.attachPageView(null)
                    }
                } ?: run {
                    needToAttachedPosition = position
                }
            }
        })
    }

    protected fun onScrollStart() {
        // Any open annotation on the current page is hidden before the callback learns that
        // scrolling has started.
        hideAnnotation()
        mCallback?.onScrollStart()
    }

    protected fun onScrollFinish() {
        mCallback?.onScrollFinish()
    }

    /**
     * Shared by the page callback and onChildViewAttachedToWindow; -1 means no attach is pending.
     */
    private var needToAttachedPosition: Int = -1

    /**
     * The pager's inner RecyclerView, used for layout checks, scrolling, touch forwarding and
     * child attach events.
     */
    protected val recyclerView: RecyclerView = viewPager.recyclerView

    //当前页面管理器
    private var pageLayoutManager: PageLayoutManager

    /**
     * Identity comparison, so the answer changes only when pageLayoutManager is reassigned in
     * init, onMeasure or updatePageSize.
     */
    override val isDoublePageLayout: Boolean get() = pageLayoutManager === DOUBLE_PAGE

    /**
     * Written by selectPage and returned by findFirstVisiblePageInfo and requestDataSetChange.
     */
    private val firstPageInfo: BasePageContainer.PageInfo = BasePageContainer.PageInfo()

    /**
     * Registers for child attach events, fills the container with the pager, and builds gestures
     * and Selection. The layout is chosen from display size because nothing has been measured yet.
     */
    init {
        recyclerView.addOnChildAttachStateChangeListener(this)
        addView(
            viewPager,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        )
        initGesture(isVertical)
        pageLayoutManager = getPageLayoutManager()
    }

    /**
     * Prefers the page stored in the laid-out view; otherwise it derives the page from the adapter
     * position.
     */
    override val currentPage: Int
        get() {
            val currentView = currentView
            return if (currentView == null) VirtualPage.minusHeaderPageIfNeeded(
                mAdapter.cursor,
                viewPager.currentItem,
                mAdapter.readConfig
            ) else getPage(currentView)
        }

    /**
     * Maps head virtual pages to 0 and tail virtual pages to the last real page. For example, with
     * 12 cursor pages, 1 head and 1 tail, there are 10 real pages, so a tail page yields 9. An
     * empty count is clamped to 0.
     */
    override val currentDataPage: Int get() =
        currentPage.let {
            when {
                VirtualPage.isHeadVirtualPage(it) -> 0
                VirtualPage.isTailVirtualPage(it) -> {
                    val cursor = mAdapter.cursor
                    val totalPageCount = cursor.pageCount() -
                            VirtualPage.headVirtualPages(cursor) -
                            VirtualPage.tailVirtualPages(cursor)
                    // 防御下返回的页码不要是负数
                    (totalPageCount - 1).coerceAtLeast(0)
                }
                else -> {
                    it
                }
            }
        }

    /**
     * Same fallback as currentPage: the view's chapter if laid out, otherwise the chapter the
     * cursor gives for the derived page.
     */
    override val currentChapterUid: Int
        get() {
            val currentView = currentView
            return if (currentView == null) mAdapter.cursor.getChapterUidByPage(
                VirtualPage.minusHeaderPageIfNeeded(
                    mAdapter.cursor,
                    viewPager.currentItem,
                    mAdapter.readConfig
                )
            ) else getPageChapterUid(currentView)
        }
    override val firstPage: Int get() = pageLayoutManager.getFirstPage()
    override val firstChapterUid: Int
        get() = pageLayoutManager.getFirstChapterUid()
    override val lastPage: Int get() = pageLayoutManager.getLastPage()
    override val lastChapterUid: Int
        get() = pageLayoutManager.getLastChapterUid()
    /**
     * The raw adapter position, without the header adjustment that currentPage applies.
     */
    override val currentScreen: Int
        get() = viewPager.currentItem
    override fun getFirstView(): View? = pageLayoutManager.getFirstView()

    @Suppress("DEPRECATION")
    override val currentView: View?
        get() {
            // Null while the current position has not been laid out; callers such as currentPage
            // fall back to position-based lookups.
            val view = viewPager.layoutManager.findViewByPosition(viewPager.currentItem)
            if (view == null) {
                WRLog.log(Log.INFO, loggerTag, "currentView is null")
            }
            return view
        }

    /**
     * Walks adapter positions upward from the current item for at most childCount steps and stops
     * at the first missing view. With current 4 and 3 children it tries 4, 5 and 6.
     */
    override val viewFromCurrent: List<View>
        get() {
            val result: MutableList<View> = ArrayList()
            val current: Int = viewPager.currentItem
            val layoutManager: LinearLayoutManager = viewPager.layoutManager
            for (i in current until layoutManager.childCount + current) {
                val view = layoutManager.findViewByPosition(i) ?: break
                result.add(view)
            }
            return result
        }
    override fun getLastView(): View? = pageLayoutManager.getLastView()
    override val visibleChapters: IntArray? get() = pageLayoutManager.visibleChapters
    override val visiblePages: IntArray? get() = pageLayoutManager.visiblePages
    /**
     * Null entries from the layout manager are dropped before conversion to a non-null array.
     */
    override val visibleViews: Array<View>? get() = pageLayoutManager.getVisibleViews()?.filterNotNull()?.toTypedArray()

    override fun getNextPageView(page: Int): PageView? {
        return pageLayoutManager.getNextPageView(page)
    }

    override fun getPrevPageView(page: Int): PageView? {
        return pageLayoutManager.getPrevPageView(page)
    }

    override fun getPageViewAtPosition(x: Int, y: Int): PageView? {
        return pageLayoutManager.getPageViewAtPosition(x, y)
    }

    fun getPageViewWith(): Int {
        return pageLayoutManager.getPageViewWith()
    }

    /**
     * Steps by a whole spread in two-page layout: from 4 the next item is 6, while in single
     * layout it is 5.
     */
    protected val WRViewPager2.nextItem: Int
        get() = currentItem + (if (isDoublePageLayout) 2 else 1)

    protected val WRViewPager2.prevItem: Int
        get() = currentItem - (if (isDoublePageLayout) 2 else 1)

    companion object {
        private const val BIT = -2

        // Needs the double-page account setting unless withSetting is false, and a width/height
        // ratio of at least the feature value (default 1.33). Tablets then always qualify; other
        // devices need a diagonal of at least the feature value in inches (default 7.8). Example:
        // 2000x1200 px at 300 dpi has ratio 1.67 but a diagonal of about 7.77 inches, so it
        // returns false.
        fun showDoublePage(
            context: Context,
            width: Int,
            height: Int,
            withSetting: Boolean = true
        ): Boolean {
            if (withSetting && !AccountSettingManager.getInstance().doublePageReader) return false
            val ratio =
                Features.get<String>(FeatureEnableDoublePageRatio::class.java)?.toFloatOrNull() ?: 1.33f
            if (width.toFloat() / height < ratio) {
                return false
            }
            if (Machine.isTablet(context)) return true
            val displayMetrics = context.resources.displayMetrics
            // Pixels divided by dots per inch give each side in inches, and hypot gives the
            // diagonal.
            val screenSize = Math.hypot(
                (width / displayMetrics.xdpi).toDouble(),
                (height / displayMetrics.ydpi).toDouble()
            ).toFloat()
            return screenSize >= (Features.get<String>(FeatureEnableDoublePageScreenSize::class.java)?.toFloatOrNull()
                ?: 7.8f)
        }
    }

    /**
     * Last touch action that onScrollEvent accepted; -1 before any event.
     */
    private var lastAction: Int = -1

    override fun onDetachedFromWindow() {
        // Every page is recycled before the view itself detaches.
        viewPager.forEachPage {
            if (it is PageViewInf) {
                it.recycle()
            }
        }
        super.onDetachedFromWindow()
    }

    override fun release() {
        // Does for each direct pager child that is a PageViewInf what
        // onChildViewDetachedFromWindow does for a page.
        for (i in 0 until viewPager.childCount) {
            val view = viewPager.getChildAt(i)
            if (view is PageViewInf) {
                (view as PageViewInf).onPageViewDisappear()
                view.page.releaseView()
            }
        }
    }

    /**
     * Looks the page up by adapter position.
     */
    override fun getPage(position: Int): Page {
        ELog.log(Log.INFO, loggerTag, "getPage:$position")
        return mAdapter.getPageForPosition(position)
    }

    override fun findFirstVisiblePageInfo(): BasePageContainer.PageInfo {
        return firstPageInfo
    }

    override fun setCallback(callback: BasePageContainer.Callback) {
        mCallback = callback
    }

    /**
     * In two-page layout the adapter's page info holds the right page, so this can be one page
     * past findFirstVisiblePageInfo.
     */
    override fun findMaxVisiblePageInfo(): BasePageContainer.PageInfo {
        return mAdapter.mutablePageInfo
    }

    override val mutablePageInfo: BasePageContainer.PageInfo get() {
        return mAdapter.mutablePageInfo
    }

    override val firstVisiblePageViewOffset: Int get() {
        return 0
    }

    override fun findFirstCompletelyVisibleCharPos(): CharPosition {
        TODO("not implemented")
    }

    override fun findMiddleVisibleCharPos(): CharPosition? {
        TODO("not implemented")
    }

    override fun scrollYBy(dy: Int): Int {
        return 0
    }

    override val pageContainer: ViewGroup get() = recyclerView
    /**
     * Builds the adapter, wires the page-info callback, registers an observer that routes changes
     * to dataSetChanged and dataSetInvalidated, and passes in mSelection. The adapter is set on
     * the pager last.
     */
    override fun initAdapter(
        cursor: WRReaderCursor, pageWidth: Int, pageHeight: Int, readConfig: ReadConfigInterface,
        onPageInfoChanged: BasePageContainer.OnPageInfoChanged
    ) {
        mAdapter =
            ViewPagerAdapter(this, cursor, pageWidth, pageHeight, readConfig).apply {
                setOnPageInfoChanged(onPageInfoChanged)
                // An existing observer is reused for the new adapter, and a fresh one is created
                // only on the first call.
                val observer = mDataSetObserver?.also {
                    unregisterDataSetObserver(it)
                } ?: object : ViewPagerAdapter.DataSetObserver() {
                    override fun onChanged(newPage: Int) {
                        this@ViewPagerContainer.dataSetChanged(newPage)
                    }

                    override fun onInvalidated() {
                        this@ViewPagerContainer.dataSetInvalidated()
                    }
                }
                registerDataSetObserver(observer)
                mDataSetObserver = observer
                setSelection(mSelection)
            }
        viewPager.adapter = mAdapter
    }

    override fun onLongClickFullImage(bm: Bitmap) {
        mActionHandler.onLongClickFullImage(bm)
    }

    /**
     * Before any positive measurement, it uses the saved size from storage settings when both
     * sides are positive, and otherwise the usable screen size. After measurement it uses the
     * measured size. The saved size is returned as is, while the other two are halved for spreads
     * and have margins subtracted.
     */
    override fun getPageSizeWithoutMargin(): Size {
            var width: Int
            var height: Int
            if (mLastMeasuredWidth <= 0 || mLastMeasuredHeight <= 0) {
                //首选SqliteStore获取大小
                val store = ReaderSQLiteStorage.sharedInstance()
                val setting: ReaderSettingInterface? = store?.setting

                width = setting?.pageWidth ?: 0
                height = setting?.pageHeight ?: 0
                if (width > 0 && height > 0) {
                    WRLog.log(Log.DEBUG, "pagesize", "width:" + width + ",height:" + height + " use saved")
                    return Size(width, height)
                }
                width = QMUIDisplayHelper.getUsefulScreenWidth(context)
                height = QMUIDisplayHelper.getUsefulScreenHeight(context)
                WRLog.log(Log.DEBUG, "pagesize", "width:$width,height:$height use display")
            } else {
                width = mLastMeasuredWidth
                height = mLastMeasuredHeight
                WRLog.log(Log.DEBUG, "pagesize", "width:$width,height:$height use measured")
            }
            if (showDoublePage(context, width, height)) {
                // For a spread each page gets half the width: measured 2000 becomes 1000 before
                // margins are subtracted.
                width /= 2
            }
            val marginWidth: Int = PageView.getContentLeftMargin(this) + PageView.getContentRightMargin(
                this
            )
            val marginHeight =
                PageView.getContentTopMargin(this) + PageView.getContentBottomMargin(this)
            return Size(width - marginWidth, height - marginHeight)
        }

    /**
     * Any value above -1 counts as measured here, including 0, unlike getPageSizeWithoutMargin,
     * which requires a positive size.
     */
    private fun getUsefulHeight(): Int {
        return if (mLastMeasuredHeight > -1) mLastMeasuredHeight else {
            UIUtil.getAppDisplayHeight(context, this)
        }
    }

    fun getUseFulWidth(): Int {
        return if (mLastMeasuredWidth > -1) mLastMeasuredWidth else {
            UIUtil.getAppDisplayWidth(context, this)
        }
    }

    /**
     * Passes the longer side as width, so this asks whether spreads would appear with the screen
     * in landscape: a 1200x2000 screen is checked as 2000x1200.
     */
    val forcePageLayoutPortrait: Boolean
        get() {
            val width = getUseFulWidth()
            val height = getUsefulHeight()
            return if (width > height) {
                showDoublePage(context, width, height)
            } else {
                showDoublePage(context, height, width)
            }
        }

    /**
     * Chooses DOUBLE_PAGE exactly when showDoublePage accepts the current usable size, with the
     * account setting applied.
     */
    private fun getPageLayoutManager(): PageLayoutManager {
        val width = getUseFulWidth()
        val height = getUsefulHeight()
        return if (showDoublePage(context, width, height)) {
            DOUBLE_PAGE
        } else {
            SINGLE_PAGE
        }
    }

    /**
     * The adapter gets the new size first; onPageLayoutChanged fires only when the layout actually
     * switches between single and double.
     */
    override fun updatePageSize(width: Int, height: Int) {
        mAdapter.updatePageSize(width, height)
        getPageLayoutManager().let {
            if (it !== pageLayoutManager) {
                pageLayoutManager = it
                onPageLayoutChanged(isDoublePageLayout)
            }
        }
        ELog.log(Log.INFO, loggerTag, "updatePageSize[$width, $height], double page:$isDoublePageLayout")
    }

    /**
     * Only a horizontal single-page layout reports a page's bottom safe margin; every other case
     * returns -1.
     */
    override val currentBottomSafeMargin: Int get() {
        if (!isDoublePageLayout && !isVerticalScroll) {
            val childView = viewPager.layoutManager.findViewByPosition(viewPager.currentItem)
            WRLog.log(Log.INFO, loggerTag, "getCurrentBottomSafeMargin $childView")
            if (childView is PageViewInf) {
                return childView.getBottomSafeMargin()
            }
        }
        return -1
    }

    /**
     * Always records the spec sizes, but re-picks the layout only on the first valid measurement,
     * when the previous size was not positive. Later size changes go through updatePageSize.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val lastMeasuredWidth = mLastMeasuredWidth
        val lastMeasuredHeight = mLastMeasuredHeight
        mLastMeasuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        mLastMeasuredHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        if (lastMeasuredWidth <= 0 || lastMeasuredHeight <= 0) {
            pageLayoutManager = getPageLayoutManager()
            WRLog.log(
                Log.DEBUG,
                loggerTag,
                "onMeasure pageLayoutManager[width:$mLastMeasuredWidth, height:$mLastMeasuredHeight]" +
                        " double page:$isDoublePageLayout"
            )
        }
    }


    /**
     * Sets up tap zones. The left quarter, or the bottom 80 dp strip in the left half, turns back,
     * or forward when readerTapLeft is set; the right quarter turns forward. With width 1000, x <
     * 250 is the left zone and x > 750 is the right zone. In vertical mode a tap scrolls half the
     * height, except on tablets.
     */
    private fun initGesture(isVertical: Boolean) {
        val isRight = AccountSettingManager.getInstance().readerTapLeft
        val readerGestureDetector = ReaderGestureDetector(context, loggerTag)
        readerGestureDetector.setReaderGesture(object : ReaderGestureDetector.ReaderGesture() {
            override fun onClick(e: MotionEvent): Boolean {
                mActionHandler.let {
                    // Taps turn pages only when the action bar and the selection popup are both
                    // hidden; otherwise they fall through and return false.
                    if (!it.isActionBarShow() && !mSelection.hasShowPopupWindow()) {
                        val x = e.x
                        val y = e.y
                        val width = width
                        val bottomLimit = height - QMUIDisplayHelper.dp2px(context, 80)
                        when {
                            x < width / 4 || y > bottomLimit && x < width / 2 -> {
                                it.hideActionBar()
                                if (isVerticalScroll) {
                                    if (Machine.isTablet(context)) return false // 平板不上下翻页
                                    smoothScrollBy(-height / 2, true)
                                } else {
                                    if (isRight) {
                                        turnToNext(true)
                                    } else {
                                        turnToPrevious(true)
                                    }
                                }
                                return true
                            }
                            x > width * 3 / 4 || y > bottomLimit && y > width / 2 -> {
                                it.hideActionBar()
                                if (isVerticalScroll) {
                                    if (Machine.isTablet(context)) return false // 平板不上下翻页
                                    smoothScrollBy(height / 2, true)
                                } else {
                                    turnToNext(true)
                                }
                                return true
                            }
                        }

                    }
                }
                return false
            }
        })
        // Selection is created here, before initAdapter needs it. It is one of the TouchHandler
        // candidates, next to the RecyclerView child handler, the scroller handler and the tap
        // detector.
        mSelection = Selection(this, isVertical)
        mSelection.setSelectionListener(this)
        mTouchHandler = TouchHandler()
        mTouchHandler.setCandidates(
            arrayOf(
                BasePageContainer.ChildTouchHandler(recyclerView, this),
                scrollerTouchHandler,
                mSelection,
                readerGestureDetector
            )
        )
    }

    override fun abortSmoothScroll() {
        recyclerView.stopScroll()
    }

    override fun containerScrollX(): Int {
        return recyclerView.scrollX
    }

    override fun containerScrollY(): Int {
        return recyclerView.scrollY
    }

    // 滚动触摸事件交给 recyclerView 处理
    protected open fun onScrollerTouchEvent(
        ev: MotionEvent,
        action: Int
    ): Boolean {
        return recyclerView.onTouchEvent(ev)
    }

    /**
     * Each frame advances both the RecyclerView's scroll and the selection's own scrolling.
     */
    override fun computeScroll() {
        recyclerView.computeScroll()
        mSelection.onComputeScroll()
    }

    override fun cancel() {
        mTouchHandler.cancel()
    }

    override fun resetTouch() {
        mTouchHandler.resetTouch()
    }

    override fun onLogicTouchEvent(event: MotionEvent): Boolean {
        return mTouchHandler.onLogicTouchEvent(event)
    }

    /**
     * Checks only horizontal bounds against the RecyclerView's scrollX window.
     */
    override fun isChildCompletelyVisible(child: View): Boolean {
        return child.left >= recyclerView.scrollX && child.right <= recyclerView.scrollX + recyclerView.width
    }

    override fun onScaleBegin(x: Int, y: Int): Boolean {
        // Pinch zoom may start only when the action bar is hidden.
        return !mActionHandler.isActionBarShow()
    }

    override fun onDoubleTap(event: MotionEvent): Boolean {
        return false
    }

    override fun onZoomStateChanged(enable: Boolean) {
        // While zoom is enabled, scrolling is disabled so that panning does not move the pages.
        disableScroll = enable
    }

    override fun smoothScrollBy(
        dy: Int,
        interpolator: Interpolator,
        duration: Int,
        userAction: Boolean
    ) {
        // Only vertical layouts scroll by pixels; in horizontal layout this call does nothing.
        if (isVerticalScroll) {
            recyclerView.smoothScrollBy(0, dy, interpolator, duration)
        }
    }

    override fun smoothScrollBy(dy: Int, userAction: Boolean) {
        if (isVerticalScroll) {
            recyclerView.smoothScrollBy(0, dy)
        }
    }

    override fun dismissPopUpWindow() {
        mSelection.clear()
    }

    override fun hasShownPopUpWindow(): Boolean {
        return mSelection.hasShowPopupWindow()
    }

    /**
     * Propagates the handler to Selection, the adapter and every existing page view, so mAdapter
     * must already be initialised.
     */
    override fun setReaderActionHandler(actionHandler: PageViewActionDelegate) {
        super.setReaderActionHandler(actionHandler)
        mSelection.setReaderActionHandler(actionHandler)
        mAdapter.setReaderActionHandler(actionHandler)
        viewPager.forEachPage {
            if (it is PageViewInf) {
                it.actionHandler = actionHandler
            }
        }
    }

    /**
     * The request is stored, then run at once with firstPageInfo's page unless the RecyclerView is
     * computing layout, in which case it stays stored.
     */
    override fun requestDataSetChange(onRequestDataSetChanged: BasePageContainer.OnRequestDataSetChanged) {
        mOnRequestDataSetChanged = onRequestDataSetChanged
        if (!recyclerView.isComputingLayout && mOnRequestDataSetChanged != null) {
            val page = findFirstVisiblePageInfo().page
            ELog.log(Log.INFO, loggerTag, "requestDataSetChange page:$page, current item:${currentScreen}")
            mOnRequestDataSetChanged?.onRequestDataSetChanged(page)
            mOnRequestDataSetChanged = null
        }
    }

    override fun screenChange() {
        // A full rebind is skipped during layout for the same reason as in dataSetChanged.
        if (recyclerView.isComputingLayout) {
            return
        }
        ELog.log(Log.INFO, loggerTag, "screenChange:${currentScreen}")
        mAdapter.notifyDataSetChanged()
    }

    override fun invalidateChildren() {
        ELog.log(Log.INFO, loggerTag, "invalidateChildren, current:${currentScreen}")
        viewPager.forEachPage {
            it.invalidate()
        }
        invalidate()
    }

    /**
     * Page views redraw their content; other children are only invalidated.
     */
    override fun reDrawChildren() {
        viewPager.forEachPage {
            if (it is PageView) {
                it.reDraw()
            } else {
                it.invalidate()
            }
        }
    }

    override fun notifyDataSetChanged(newPage: Int) {
        // Goes through the adapter rather than the RecyclerView; the observer registered in
        // initAdapter is what calls dataSetChanged.
        mAdapter.notifyDataSetChanged(newPage)
    }

    override fun notifyDataSetInvalidated() {
        mAdapter.notifyDataSetInvalidated()
    }

    override fun turnToPageAtOffset(position: Int, pageOffset: Int, userAction: Boolean) {
        // The position is used as the adapter position directly.
        setCurrentItem(position, userAction)
    }

    /**
     * Ignored while canTurnPage is false. Handwriting is saved before the pager moves to nextItem,
     * and the turn time is recorded for the throttle.
     */
    override fun turnToNext(needAnimation: Boolean) {
        if (canTurnPage) {
            mActionHandler.saveHandWriteData()
            setCurrentItem(viewPager.nextItem, true, needAnimation)
            mLastTurnPageTime = System.currentTimeMillis()
        }
    }

    override fun turnToPrevious(needAnimation: Boolean) {
        if (canTurnPage) {
            mActionHandler.saveHandWriteData()
            setCurrentItem(viewPager.prevItem, true, needAnimation)
            mLastTurnPageTime = System.currentTimeMillis()
        }
    }

    override fun onSelectionStart() {
        // The review prompt on the current page is hidden before the action handler learns that
        // selection started.
        hideReviewContentView()
        mActionHandler.onSelectStart()
    }

    override fun onSelectionCancel() {
        mActionHandler.onSelectCancel()
    }

    override fun onSelectionEnd() {
        mActionHandler.onSelectEnd()
    }

    override val allPageViewInf: List<PageViewInf>
        get() {
            val pageViewList = ArrayList<PageViewInf>()
            viewPager.forEachPage {
                if (it is PageViewInf) {
                    pageViewList.add(it)
                }
            }
            return pageViewList
        }

    override fun getViewAtY(y: Int): View? {
        // Converts the y coordinate into content coordinates using the RecyclerView's vertical
        // scroll before matching page bounds.
        val absoluteY = recyclerView.scrollY + y
        return viewPager.findFirstPage {
            it.top <= absoluteY && it.bottom > absoluteY
        }
    }

    override fun refreshReviewContentView() {
        currentPageView?.let {
            it.refreshReviewInduce()
        }

    }

    /**
     * Returns false when no current page view exists; otherwise returns what the page reports.
     */
    override fun hideAnnotation(): Boolean {
        currentPageView?.let {
            return it.hideAnnotation()
        } ?: kotlin.run {
            return false
        }
    }

    override fun hideUnderlineActionView() {
        currentPageView?.let {
            it.hideActionView()
        }
    }

    override fun isShowingUnderlineActionView(): Boolean {
        currentPageView?.let {
            return it.isShowingActionView
        } ?: kotlin.run {
            return false
        }
    }

    override fun invalidateExtra() {
        ELog.log(Log.INFO, loggerTag, "invalidateExtra, current:${currentScreen}")
        viewPager.forEachPage {
            if (it is PageView) {
                it.invalidateExtra()
            }
        }
    }

    /**
     * Only stored here; this container never reads it.
     */
    override var reviewNote: ReviewNote? = null

    override val pageForWritingReview: PageView? get() = currentPageView

    override fun hideCurrentPageBookmark(hideBookmark: Boolean) {
        pageLayoutManager.hideCurrentPageBookmark(hideBookmark)
    }

    override fun isCurrentPageBookmark(): Boolean = pageLayoutManager.isCurrentPageBookmark()
    override fun isCurrentPageSupportBookmark(): Boolean = pageLayoutManager.isCurrentPageSupportBookmark()

    override fun setCurrentPageBookmark(bookmark: Boolean, immediatelyShow: Boolean) {
        pageLayoutManager.setCurrentPageBookmark(bookmark, immediatelyShow)
    }

    /**
     * Invalidates only when the hide flag actually changes, avoiding redundant redraws.
     */
    private fun hidePageBookMark(pageView: PageView?, hideBookmark: Boolean) {
        if (pageView == null) {
            return
        }
        val page = pageView.page
        if (page.isHideBookmark != hideBookmark) {
            page.isHideBookmark = hideBookmark
            pageView.invalidate()
        }
    }

    private fun isPageBookMark(pageView: PageView?): Boolean {
        return pageView?.page?.isBookmark?: false
    }

    /**
     * Submits the bookmark state, hides the mark until later when immediatelyShow is false, and
     * always invalidates the page.
     */
    private fun setPageBookMark(pageView: PageView?, bookmark: Boolean, immediatelyShow: Boolean) {
        if (pageView == null) {
            return
        }
        val page: Page = pageView.page
        page.submitBookmark(bookmark)
        if (!immediatelyShow) {
            page.isHideBookmark = true
        }
        pageView.invalidate()
    }

    private fun hideReviewContentView() {
        currentPageView?.let {
            it.hideReviewInduce()
        }
    }


    /**
     * Gives TouchHandler access to the default ViewGroup dispatch, because dispatchTouchEvent
     * below is overridden.
     */
    override fun superDispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Always consumes the event. The parent is blocked from intercepting while text is selected,
     * or on a down event in full-screen state, and every event is handed to TouchHandler.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        mSelection.let {
            if (it.hasSelection() ||
                (ev.action == MotionEvent.ACTION_DOWN && ReaderActionFrame.isFullScreenState)
            ) {
                parent.requestDisallowInterceptTouchEvent(true)
            } else {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            onLogicTouchEvent(ev)
        }
        return true
    }

    override fun interceptTouch(event: MotionEvent): Boolean {
        return mTouchHandler.interceptTouch(event)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return interceptTouch(ev)
    }

    override fun onScrollEvent(ev: MotionEvent, action: Int) {
        // 抬起或取消之后，直到下一次按下前不再处理滚动事件
        if (lastAction != MotionEvent.ACTION_CANCEL &&
            lastAction != MotionEvent.ACTION_UP ||
            action == MotionEvent.ACTION_DOWN
        ) {
            // For example, a MOVE after UP is dropped and lastAction stays UP; the next DOWN
            // passes and resets lastAction.
            lastAction = action
            onScrollerTouchEvent(ev, action)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // A white background is painted first and the selection overlay is drawn last, above the
        // pages.
        canvas.drawColor(Color.WHITE)
        super.dispatchDraw(canvas)
        mSelection.draw(canvas, this)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Layout is skipped while the current page is scaling, so the pager does not reposition
        // pages during a zoom.
        if (!isCurrentPageScaling) {
            super.onLayout(changed, l, t, r, b)
        }
    }

    override val isScrolling: Boolean get() {
        return viewPager.scrollState != ViewPager2.SCROLL_STATE_IDLE
    }

    override val isVerticalScroll: Boolean get() {
        return viewPager.orientation == RecyclerView.VERTICAL
    }

    override fun getSegmenter(): ContentSegment? {
        return mSelection.segmenter
    }

    private val isCurrentPageScaling: Boolean get() = currentPageView?.isScaling ?: false

    /**
     * Completes an attach that the page callback deferred when the view was not yet laid out.
     * Every attached page view is also told that it appears and is bound to its page.
     */
    override fun onChildViewAttachedToWindow(view: View) {
        if (needToAttachedPosition != -1 &&
            recyclerView.getChildAdapterPosition(view) == needToAttachedPosition
        ) {
            if (view is PageView) {
                mSelection.attachPageView(view)
            } else {
                mSelection.attachPageView(null)
            }
            needToAttachedPosition = -1
        }
        if (view is PageViewInf) {
            view.onPageViewAppear()
            view.page.bindView(view)
        }
    }

    /**
     * Reverses the attach step: the page view is told that it disappears and the page releases its
     * view.
     */
    override fun onChildViewDetachedFromWindow(view: View) {
        if (view is PageViewInf) {
            view.onPageViewDisappear()
            view.page.releaseView()
        }
    }

    /**
     * Stores userAction for onPageSelected, then moves the pager without animation. When the item
     * does not change, selectPage is called here directly: in two-page layout at item 4, a request
     * for 5 rounds to 4, so page 4 is selected again.
     */
    protected fun setCurrentItem(position: Int, userAction: Boolean, smoothScroll: Boolean = false) {
        val oldItem = viewPager.currentItem
        this.userAction = userAction
        viewPager.setCurrentItem(position, false)
        val selectedItem = viewPager.currentItem
        if (oldItem == selectedItem) {
            selectPage(selectedItem, userAction)
        }
    }
    protected var userAction: Boolean = false

    /**
     * userAction is reset after each selection, so later programmatic changes are not reported as
     * user actions.
     */
    private fun selectPage(position: Int, userAction: Boolean) {
        pageLayoutManager.selectPage(position, userAction)
        this.userAction = false
    }

    protected open fun onPageLayoutChanged(isDoublePage: Boolean) {}
    private var mLastTurnPageTime: Long = 0

    /**
     * On the e-ink launcher, turns less than 500 ms apart are ignored unless the screen is in Fast
     * mode; elsewhere turning is never throttled. A turn at t followed by one at t + 300 ms drops
     * the second turn.
     */
    private val canTurnPage: Boolean
        get() = !ModuleContext.isEinkLauncher ||
                System.currentTimeMillis() - mLastTurnPageTime > 500 ||
                // 快速刷新模式下不限制翻页
                (SFB.screenHelper.screenMode === ScreenMode.Fast)
}
