/*
 * An abstract reader page container that keeps the normal and emphasis highlights, each tied to a
 * chapter uid, exposes the current page view, and declares the page-turning, bookmark, popup and
 * adapter operations that subclasses supply. Its scrollerTouchHandler turns a touch stream into
 * onScrollEvent calls: it records the down point, checks once per gesture whether the movement has
 * passed the touch slop, and stops the gesture if a leftward swipe from the right edge should open
 * the catalog instead. A gesture is also stopped when scrolling is disabled, when a second pointer
 * arrives while not scrolling, or when the first pointer changes. Stopping sends one synthetic
 * ACTION_CANCEL to onScrollEvent per gesture. ChildTouchHandler hands events to the children only
 * in full-screen state.
 */
package com.tencent.calvaza.reader.container.pagecontainer

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.reader.container.catalog.CatalogContainer
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.touch.selection.Selection
import com.tencent.calvaza.reader.container.view.ReaderActionFrame
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.segment.ContentSegment
import moai.core.utilities.structure.Size

abstract class BasePageContainer : RelativeLayout, PageAdapterAction, ScrollerAction, PageLayoutManagerAction {
    /**
     * lateinit, so setReaderActionHandler must run first; the scroll handler reads it when a
     * leftward move that began at the right edge passes the slop.
     */
    lateinit var mActionHandler: PageViewActionDelegate
    private var mHighLight: IntArray? = null
    /**
     * Int.MIN_VALUE means no chapter; clearHighLight puts this value back together with a null
     * array.
     */
    private var mHighLightChapterUid = Int.MIN_VALUE
    private var mEmphasisHighLight: IntArray? = null
    private var mEmphasisChapterUid = Int.MIN_VALUE
     /**
      * While true, interceptTouch returns false and onLogicTouchEvent cancels the gesture and
      * consumes every event.
      */
     var disableScroll = false
     var isListenToPointerEvent: Boolean = true

    /** The text selection over this container's pages; each kind of container makes its own. */
    abstract val selection: Selection

    /**
     * Set by the story detail's reader layout: there a tap does not turn pages, and a press in full-screen
     * state does not keep the parent from intercepting (the story page scrolls as a whole).
     */
    var forStoryDetail: Boolean = false

    protected val scrollerTouchHandler: TouchInterface = object : TouchInterface {
        // Width of the strip along the right edge where a leftward swipe may open the catalog
        // instead of scrolling.
        private val mEdgeSlop = CatalogContainer.getCatalogEdgeSlop(context)
        // The slop is squared so it can be compared with the squared distance without a square
        // root, e.g. a slop of 8 gives 64; a move of (5, 6) gives 61 and has not passed, while (6,
        // 6) gives 72 and has.
        private val mTouchSlopSquare: Float = (ViewConfiguration.get(context).scaledTouchSlop.let {
            it * it
        }).toFloat()
        private var mPassedTouchSlop = false
        private var mInitialMotionX = 0F
        private var mInitialMotionY = 0F
        private var mCancel = false
        private var pointId: Int = 0

        // Leftward, more horizontal than vertical, started inside the edge strip, action bar shown
        // and the config allows the catalog; e.g. with width 1080 and edge slop 40, the down point
        // must be right of x = 1040.
        private fun isScrollCatalogOpen(dx: Float, dy: Float) =
                dx < 0 && -dx > Math.abs(dy) && mInitialMotionX > width - mEdgeSlop &&
                        mActionHandler.isActionBarShow() &&
                        (mActionHandler.readConfig.canShowCatalogRightIn())

        override fun cancel() {
            // mCancel makes cancel send at most one synthetic ACTION_CANCEL until the next
            // ACTION_DOWN or ACTION_CANCEL resets it.
            if (!mCancel) {
                // The synthetic event has zero times and coordinates and is recycled as soon as
                // onScrollEvent returns, so onScrollEvent must not keep it.
                val ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                onScrollEvent(ev, MotionEvent.ACTION_CANCEL)
                ev.recycle()
                mCancel = true
            }
        }

        override fun interceptTouch(ev: MotionEvent): Boolean {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    mInitialMotionX = ev.x
                    mInitialMotionY = ev.y
                    mPassedTouchSlop = false
                    mCancel = false
                }

                MotionEvent.ACTION_MOVE -> {
                    // The slop is tested only until it is first passed, so the catalog check runs
                    // just once, on the first move beyond the slop.
                    if (!mPassedTouchSlop) {
                        val xr = ev.x - mInitialMotionX
                        val yr = ev.y - mInitialMotionY
                        mPassedTouchSlop = xr * xr + yr * yr >= mTouchSlopSquare
                        if (mPassedTouchSlop && isScrollCatalogOpen(xr, yr)) {
                            cancel()
                        }
                    }
                }

                MotionEvent.ACTION_CANCEL -> {
                    mPassedTouchSlop = false
                    mCancel = false
                }
            }
            // Intercepts only while scrolling is enabled, a scroll is under way and the gesture
            // has not been cancelled.
            return !disableScroll &&
                    isScrolling && !mCancel
        }

        override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
            // 禁止滑动
            if (disableScroll) {
                cancel()
                return true
            }
            val action = ev.actionMasked
            if (action == MotionEvent.ACTION_DOWN) {
                mCancel = false
                // The pointer at index 0 on ACTION_DOWN is remembered; if a later event has a
                // different pointer at index 0, for example after the first finger lifts, the
                // gesture is cancelled.
                pointId = ev.getPointerId(0)
            }
            val pointIdChanged = ev.getPointerId(0) != pointId
            // && binds tighter than ||, so this reads as (several pointers and not scrolling) or a
            // changed pointer; a second finger during a scroll that is already under way lets it
            // continue.
            if (ev.pointerCount > 1 && !isScrolling || pointIdChanged) {
                cancel()
                return true
            }
            onScrollEvent(ev, action)
            // Every event is consumed, even those that caused a cancel above.
            return true
        }

        override fun resetTouch() {
            cancel()
        }
    }

    constructor(context: Context) : super(context)

    /**
     * Int.MIN_VALUE is the base value; subclasses may override it.
     */
    open val currentBottomSafeMargin: Int get() = Int.MIN_VALUE

    final override val currentPageView: PageView? get() {
        val currentView = this.currentView
        // Null whenever the current view is not a PageView.
        return if (currentView !is PageView) {
            null
        } else {
            currentView
        }
    }

    override val firstPageView: PageView? get() {
        return super.firstPageView
    }

    final override val showMultiPage: Boolean get() = isVerticalScroll || isDoublePageLayout

    fun clearHighLight() {
        mHighLight = null
        mHighLightChapterUid = Int.MIN_VALUE
    }

    /**
     * Kept apart from the normal highlight; the array is stored as given, together with its
     * chapter uid.
     */
    fun setEmphasisHighLight(chapterUid: Int, highLight: IntArray?) {
        this.mEmphasisHighLight = highLight
        this.mEmphasisChapterUid = chapterUid
    }

    val emphasisHighLight: IntArray?
        get() = mEmphasisHighLight

    val emphasisChapterUid: Int
        get() = mEmphasisChapterUid

    fun setHighLight(chapterUid: Int, highLight: IntArray?) {
        mHighLight = highLight
        mHighLightChapterUid = chapterUid
    }

    open fun setReaderActionHandler(handler: PageViewActionDelegate) {
        mActionHandler = handler
    }

    fun getHighLight(): IntArray? = mHighLight
    fun getHighLightChapterUid(): Int {
        return mHighLightChapterUid
    }

    /**
     * Wraps TouchHandler.WrapChildrenView and lets it intercept or handle events only while
     * ReaderActionFrame.isFullScreenState is set; otherwise both return false without calling it,
     * while cancel and resetTouch are always passed on.
     */
    class ChildTouchHandler : TouchInterface {

        private val mRealHandler: TouchInterface

        constructor(parent: ViewGroup) {
            mRealHandler = TouchHandler.WrapChildrenView(parent)
        }

        override fun cancel() {
            mRealHandler.cancel()
        }

        override fun interceptTouch(ev: MotionEvent): Boolean {
            return ReaderActionFrame.isFullScreenState && mRealHandler.interceptTouch(ev)
        }

        override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
            return ReaderActionFrame.isFullScreenState && mRealHandler.onLogicTouchEvent(ev)
        }

        override fun resetTouch() {
            mRealHandler.resetTouch()
        }

        /**
         * Same as the one-argument constructor, but the wrapped handler also gets
         * superTouchHandle.
         */
        constructor(parent: ViewGroup, superTouchHandle: TouchHandler.SuperDispatchTouchEvent) {
            mRealHandler = TouchHandler.WrapChildrenView(parent, superTouchHandle)
        }
    }

    abstract fun requestDataSetChange(onRequestDataSetChanged: OnRequestDataSetChanged)
    abstract fun screenChange()
    abstract fun onScrollEvent(ev: MotionEvent, action: Int)
    abstract fun smoothScrollBy(dy: Int, userAction: Boolean)

    abstract fun reDrawChildren()
    abstract fun invalidateChildren()
    abstract fun onDoubleTap(e: MotionEvent): Boolean
    abstract fun isCurrentPageSupportBookmark(): Boolean
    abstract fun isCurrentPageBookmark(): Boolean
    abstract fun hideCurrentPageBookmark(hideBookmark: Boolean)
    abstract fun setCurrentPageBookmark(bookmark: Boolean, immediatelyShow: Boolean)
    abstract fun hasShownPopUpWindow(): Boolean
    abstract fun dismissPopUpWindow()
    abstract var reviewNote: ReviewNote?
    abstract fun refreshReviewContentView()
    abstract fun isShowingUnderlineActionView(): Boolean
    abstract fun hideUnderlineActionView()
    abstract fun hideAnnotation(): Boolean
    abstract val viewFromCurrent: List<View>
    abstract fun release()
    abstract fun getSegmenter(): ContentSegment?
    abstract fun invalidateExtra()
    abstract fun setCallback(callback: Callback)
    abstract fun getPageSizeWithoutMargin(): Size
    abstract fun turnToNext(needAnimation: Boolean)
    abstract fun turnToPrevious(needAnimation: Boolean)
    abstract fun turnToPageAtOffset(position: Int, pageOffset: Int, userAction: Boolean)
    abstract fun initAdapter(cursor: WRReaderCursor, pageWidth: Int, pageHeight: Int, readConfig: ReadConfigInterface, onPageInfoChanged: OnPageInfoChanged)

    interface OnPageInfoChanged {
        fun onPageInfoChanged(userAction: Boolean)
        fun onPageNumberChanged(userAction: Boolean)
    }


    interface Callback {
        fun onScrollStart()
        fun onScrollFinish()
        fun onPopulateFinish()
        /** Each scroll step of the pages, with the new and the old scroll position. */
        fun onScrollChange(scrollX: Int, oldX: Int) {}
    }

    interface OnRequestDataSetChanged {
        fun onRequestDataSetChanged(page: Int)
    }

    /**
     * Page, rightPage and position start at UNDEFINED and have private setters, so only the
     * constructors and update change them; the two-argument constructor leaves rightPage
     * UNDEFINED.
     */
    public class PageInfo {
        /**
         * 左定位页码
         */
        var  page:Int = UNDEFINED

            private set
        /**
         * 右定位页码
         */
        var  rightPage: Int = UNDEFINED

            private set
        /**
         * 当前的position
         */
        var  position:Int = UNDEFINED

            private set

        constructor()

        constructor(page: Int, position: Int) {
            this.page = page
            this.position = position
        }


        override fun toString(): String {
            // Shows the hash code and page only, not position or rightPage.
            return String.format("PageInfo[%d] page[%d]", hashCode(), page)
        }

        /**
         * Replaces all three values at once, so a caller cannot leave a stale rightPage next to a
         * new page.
         */
        fun update(page: Int, position: Int, rightPage: Int) {
            this.page = page
            this.position = position
            this.rightPage = rightPage
        } companion object {
            const val UNDEFINED = -1001
        }
    }
}
