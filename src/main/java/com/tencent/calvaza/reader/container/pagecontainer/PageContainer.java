/*
 * Hosts reader page views in a paging container that keeps at most three adjacent pages as
 * children and draws only the current one, or the scroller's transition while it moves. Adapter
 * notifications reach dataSetChanged or dataSetInvalidated through a DataSetObserver, and both
 * call populate. populateInner fits a three-slot ring of ItemInfo records to the scroller
 * position, recycles views that fall out through RecycleBin and creates missing ones.
 * doAfterPopulate then reports the settled page back to the adapter. Touch input goes to a
 * TouchHandler built from four candidates. mInLayout shields add, remove and requestLayout while
 * children are rebuilt, and initAdapter must run before any call that reaches mAdapter.
 */
package com.tencent.calvaza.reader.container.pagecontainer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qmuiteam.qmui.util.QMUIDeviceHelper;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.eink.sfb.SFB;
import com.tencent.calvaza.eink.sfbd.screen.ScreenMode;
import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.noteservice.domain.ReviewNote;
import com.tencent.calvaza.reader.container.pageview.HeightWrapContentPageView;
import com.tencent.calvaza.reader.container.pageview.LoadingPageView;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate;
import com.tencent.calvaza.reader.container.pageview.PageViewInf;
import com.tencent.calvaza.reader.container.touch.TouchHandler;
import com.tencent.calvaza.reader.container.touch.TouchInterface;
import com.tencent.calvaza.reader.container.touch.selection.Selection;
import com.tencent.calvaza.reader.container.touch.selection.SelectionListener;
import com.tencent.calvaza.reader.container.view.ReaderActionFrame;
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector;
import com.tencent.calvaza.reader.container.view.ZoomableView;
import com.tencent.calvaza.reader.cursor.VirtualPage;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.segment.ContentSegment;
import com.tencent.calvaza.storage.ReaderSQLiteStorage;
import com.tencent.calvaza.util.Machine;
import com.tencent.calvaza.util.ValidateHelper;
import com.tencent.calvaza.util.WRLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import moai.core.utilities.structure.Size;
import moai.scroller.FastVelocityTracker;
import moai.scroller.ScreenScroller;
import moai.scroller.ScreenScrollerListener;
import moai.scroller.effector.subscreen.SubScreenContainer;
import moai.scroller.effector.subscreen.SubScreenEffector;

/**
 * PageContainer可以视为ViewPager：包含页面的左右滑动效果。
 * 但PageContainer又扩展了页面一些自定义的逻辑，比如：各种选择器的显示、交互；
 */
public class PageContainer extends BasePageContainer implements ScreenScrollerListener, SubScreenContainer,
        TouchInterface, TouchHandler.SuperDispatchTouchEvent, SelectionListener, ZoomableView {


    /**
     * Runtime class name, so subclasses log under their own name; it also names the gesture
     * detector.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Sentinel for mDstScreenForLayout meaning no pending jump: populateInner then derives the
     * current screen from the scroll offset, and it resets the field to this value after using a
     * destination once.
     */
    protected static final int CURRENT_PAGE = -1;
    /**
     * Scroll animation duration handed to the scroller in init.
     */
    protected static final int NORMAL_SCROLL_DURATION = 450;
    /**
     * Set by dataSetInvalidated; while true, populateInner marks every slot for a fresh view, then
     * clears it in the same pass.
     */
    protected boolean mDataInvalidated;
    /**
     * Set by dataSetChanged; it forces the same full refetch as mDataInvalidated, and
     * populateInner clears both flags together.
     */
    protected boolean mDataChanged;
    /**
     * True while populateInner rebuilds children. It routes addView and removeView to their
     * in-layout variants, turns requestLayout into a no-op, and makes adapter invalidations wait
     * for a posted action.
     */
    protected boolean mInLayout;
    protected PageAdapter mAdapter;
    private PageAdapter.DataSetObserver mDataSetObserver;
    protected PageLayoutManager mLayoutManager;
    /**
     * Bounds every position check here: turnToPage, drawScreen, getChildCache and view creation in
     * populateInner ignore positions at or beyond it.
     */
    protected int mPageCount;
    /**
     * Position of child index 0, so a screen maps to a child as screen - mFirstItemPosition. With
     * children for positions 4, 5 and 6, screen 5 is getChildAt(1).
     */
    protected int mFirstItemPosition = 0; //第一个已添加页面的位置
    protected int mlogCurPage;
    protected RecycleBin mRecycle = new RecycleBin();
    /**
     * Slot in mItemInfos holding the lowest position of the window; the slots are read as a ring,
     * (currentStartIndex + i) % pageCount(), so with a value of 2 the order is 2, 0, 1. It is -1
     * until the first populate.
     */
    protected int currentStartIndex = -1; // mItemInfos 中首个条目的下标
    /**
     * Consumed once by populateInner, which builds the window around this position instead of the
     * scroll offset.
     */
    protected int mDstScreenForLayout = -1; // 准备 跳转到的页面position
    /**
     * Recorded only by the vertical branch of turnToPageAtOffset.
     */
    protected int mDstScreenOffsetForLayout = -1; // 准备 跳转到的页面内偏移距离
    /**
     * Cleared from onScrollStart to onScrollFinish so that populate fetches views only for slots
     * that overlap the visible window.
     */
    protected boolean canPreCache = true; // 滑动过程中不预加载
    /**
     * Sized by calling the overridable pageCount() during field initialisation, so an override
     * must not read subclass fields, which are not yet assigned at that point.
     */
    protected ItemInfo[] mItemInfos = new ItemInfo[pageCount()]; //缓存已展示的info
    protected PageScroller mScroller;
    protected Selection mSelection;
    /**
     * Separate from the scroller's own tracker; only the full-image handling in the overridden
     * scroller feeds it.
     */
    private FastVelocityTracker velocityTracker;

    @Override
    public Selection getSelection() {
        return mSelection;
    }

    /**
     * Built in initGesture; every logic touch event and interception request is forwarded to it.
     */
    protected TouchHandler mTouchHandler;
    /**
     * Request held back while scrolling and delivered by the requestDataSetChange() call that
     * follows a finished scroll.
     */
    private BasePageContainer.OnRequestDataSetChanged mOnRequestDataSetChanged;
    /**
     * Set when a full-image page view takes over a drag or fling, so the next onScrollFinish skips
     * one repopulate and just clears it.
     */
    private boolean pageViewIntercept = false; //当pageView拦截了事件不需要让pageContainer再通知一遍
    private ReviewNote mReviewNote = null;


    /**
     * Slot index whose position equals the current screen after the last populate; -1 before the
     * first one.
     */
    private int currentIndex = -1; //指向当前可见PageView
    /**
     * Non-null while a deferred invalidation is posted, which stops repeated onInvalidated calls
     * during layout from posting duplicates.
     */
    protected Runnable mPendingPopulateAction = null;

    /**
     * Sizes from the last onMeasure spec; while either is -1, getPageSizeWithoutMargin falls back
     * to the usable screen size.
     */
    private int mLastMeasuredWidth = -1;
    private int mLastMeasuredHeight = -1;
    /**
     * Raised by onSizeChanged so that the next onLayout pushes the new size to the scroller once.
     */
    private boolean needSetScreenSize = true;
    protected Callback mCallback = null;
    /**
     * Time of the last accepted page turn, used by the e-ink throttle in turnToPage.
     */
    private long mLastTurnPageTime = 0;
    /**
     * Ring size of mItemInfos; populateInner centres the window by starting at the current screen
     * minus pageCount() / 2, which is one page before it.
     */
    protected int pageCount() {
        return 3; //持有3个itemInfo，前一页、当前页和后一页
    }

    /**
     * init builds the scroller, layout manager, selection and touch handler, but mAdapter stays
     * null until initAdapter.
     */
    public PageContainer(Context context) {
        super(context);
        init();
    }

    @Override
    public void hideUnderlineActionView() {
        PageView currentPageView = getCurrentPageView();
        if (currentPageView != null) {
            currentPageView.hideActionView();
        }
    }

    @Override
    public ScreenScroller getScreenScroller() {
        return mScroller;
    }

    /**
     * y is view-relative, so adding getScrollY gives content coordinates; a child matches when its
     * top is at or above that offset and its bottom lies strictly below it. With scrollY 100 and y
     * 50, offset 150 matches a child spanning 0 to 1920.
     */
    @Override
    public View getViewAtY(int y) {
        int offset = getScrollY() + y;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() <= offset && child.getBottom() > offset) {
                return child;
            }
        }
        return null;
    }

    public void hideReviewContentView() {
        PageView currentPageView = getCurrentPageView();
        if (currentPageView != null) {
            currentPageView.hideReviewInduce();
        }
    }

    @Override
    public int containerScrollX() {
        return getScrollX();
    }

    @Override
    public int containerScrollY() {
        return getScrollY();
    }

    @Override
    public void abortSmoothScroll() {
        mScroller.abortSmoothScroll();
    }

    @Override
    public void onScreenChanged(int screens, int from) {

    }

    /**
     * Pre-caching stops and overlays are hidden before the callback hears of the scroll.
     */
    @Override
    public void onScrollStart() {
        canPreCache = false;
        hideAnnotation();
        hideReviewContentView();
        if (mCallback != null) {
            mCallback.onScrollStart();
        }
    }

    @Override
    public void onFlingIntercepted() {

    }


    /**
     * Pre-caching resumes first so that the populate posted by onScrollFinishedInner may fetch
     * neighbour pages again.
     */
    @Override
    public void onScrollFinish(int screens, boolean isAnimation) {
        canPreCache = true;
        osslog(screens);
        if (pageViewIntercept) {
            pageViewIntercept = false;
        } else {
            onScrollFinishedInner(isAnimation);
        }
        if (mCallback != null) {
            mCallback.onScrollFinish();
        }
    }

    /**
     * Reports that no vertical distance was consumed.
     */
    @Override
    public int scrollYBy(int dtY) {
        return 0;
    }

    @Override
    public void onFlingStart() {
    }

    /**
     * Posted so populate runs after the scroller callback returns; isScrollFinish true makes
     * doAfterPopulate push the page info to the adapter, then any data-set request held during the
     * scroll is delivered.
     */
    protected void onScrollFinishedInner(boolean isAnimation) {
        post(() -> {
            populate(isAnimation, true, 0);
            requestDataSetChange();
        });
    }

    private void osslog(int curPage) {
        if (curPage != mlogCurPage) {
            mlogCurPage = curPage;
        }
    }

    @Override
    public void onScrollEvent(@NonNull MotionEvent event, int screens) {
        mScroller.onTouchEvent(event, screens);
    }

    /**
     * Pinch zoom may start only while the action bar is hidden.
     */
    @Override
    public boolean onScaleBegin(int _x, int _y) {
        return !mActionHandler.isActionBarShow();
    }

    /**
     * Child just before the current one; ViewGroup.getChildAt returns null when that index falls
     * outside the child list, such as at position 0.
     */
    @Nullable
    protected View getPrevView() {
        return getChildAt(mScroller.getCurrentScreen() - mFirstItemPosition - 1);
    }

    @Override
    public void onScrollAtEnd() {
    }

    /**
     * Single-page books skip repopulating during a scroll; the callback still gets the raw
     * coordinates.
     */
    @Override
    public void onScrollChanged(int l, int t, boolean isAnimation) {
        if (getPageAdapter().getCount() > 1) {
            onScrollChangedInner(l - t, isAnimation);
        }
        if (mCallback != null) {
            mCallback.onScrollChange(l, t);
        }
    }

    /**
     * Posted with isScrollFinish false, so the adapter's page info changes only if this pass
     * created views.
     */
    protected void onScrollChangedInner(int l, boolean isAnimation) { //发生滑动，需要重新预加载
        post(() -> populate(isAnimation, false, 0));
    }

    private boolean isCurrentPageScaling() {
        PageView pv = getCurrentPageView();
        return pv != null && pv.isScaling();
    }


    @Override
    public void cancel() {
        mTouchHandler.cancel();
    }

    /**
     * Does nothing while the current page is scaling, so zoom layouts do not rebuild children. The
     * children are placed by populate instead of standard layout, and the scroller's screen size
     * is set once per size change.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isCurrentPageScaling()) {
            if (needSetScreenSize) {
                mScroller.setScreenSize(r - l, b - t);
                needSetScreenSize = false;
            }
            populate(false, false, 0);
        }
    }

    /**
     * Paints white, clips to the window at scrollX, then draws the scroller's transition while it
     * runs or only the visible current child when idle. The selection is drawn after restore so
     * the clip does not cut it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int scrollX = 0;
        int width = getWidth();
        int height = getHeight();
        scrollX = getScrollX();
        canvas.save();
        canvas.drawColor(0XFFFFFFFF);
        // The canvas is in content coordinates, so the clip is shifted by scrollX to cover what is
        // on screen.
        canvas.clipRect(scrollX, 0, width + scrollX, height);
        if (mScroller != null) {
            if (!mScroller.isFinished()) {
                mScroller.onDraw(canvas);
            } else {
                final long drawingTime = getDrawingTime();
                View currentView = getChildAt(mScroller.getCurrentScreen() - mFirstItemPosition);
                if (currentView != null && currentView.getVisibility() == View.VISIBLE) {
                    drawChild(canvas, currentView, drawingTime);
                }
            }
        }
        canvas.restore();
        mSelection.draw(canvas, this);
    }

    /**
     * Always consumes the event and sends it through onLogicTouchEvent instead of normal dispatch;
     * children receive it only through the handlers that call superDispatchTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 有选区，或全屏状态下按下时，禁止父容器拦截事件（故事详情页除外）
        if (!mSelection.hasSelection() && (event.getAction() != MotionEvent.ACTION_DOWN
                || !ReaderActionFrame.Companion.isFullScreenState() || getForStoryDetail())) {
            // Here the parent may intercept: nothing is selected, and either this is not
            // ACTION_DOWN, or the reader is not full screen, or it is a story detail page.
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        onLogicTouchEvent(event);
        return true;
    }

    /**
     * Gives touch candidates the plain ViewGroup dispatch, which dispatchTouchEvent itself
     * bypasses.
     */
    @Override
    public boolean superDispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public int getCurrentScreen() {
        return mScroller.getCurrentScreen();
    }

    /**
     * Only one page is visible, so first and last both resolve to the current page, and the same
     * holds for the chapter getters below.
     */
    @Override
    public int getFirstPage() {
        return getCurrentPage();
    }

    @Override
    public int getLastPage() {
        return getCurrentPage();
    }

    @Override
    public int getFirstChapterUid() {
        return getCurrentChapterUid();
    }

    @Override
    public int getLastChapterUid() {
        return getCurrentChapterUid();
    }

    @Override
    public boolean interceptTouch(@NonNull MotionEvent ev) {
        return mTouchHandler.interceptTouch(ev);
    }

    @Override
    public boolean onLogicTouchEvent(@NonNull MotionEvent event) {
        return mTouchHandler.onLogicTouchEvent(event);
    }

    @Override
    public void onSelectionStart() {
        hideReviewContentView();
        mActionHandler.onSelectStart();
    }

    @Override
    public void onSelectionEnd() {
        mActionHandler.onSelectEnd();
    }

    @Override
    public void onSelectionCancel() {
        mActionHandler.onSelectCancel();
    }

    @Override
    public ContentSegment getSegmenter() {
        return mSelection.getSegmenter();
    }

    protected void onChildAdd(View current) {
        if (mActionHandler != null && current instanceof PageViewInf) {
            ((PageViewInf) current).setActionHandler(mActionHandler);
        }
        onPageViewAppear(current);
    }

    protected void onPageViewAppear(View currentView) {
        if (currentView instanceof PageViewInf) {
            PageViewInf inf = (PageViewInf) currentView;
            inf.onPageViewAppear();
            inf.getPage().bindView(currentView);
        }
    }

    /**
     * Null when no child exists at the mapped index, for instance before the first populate.
     */
    @Override
    public View getCurrentView() {
        return getChildAt(mScroller.getCurrentScreen() - mFirstItemPosition);
    }

    @Override
    public int getCurrentPage() {
        return getPage(getCurrentView());
    }

    @Override
    public int getCurrentChapterUid() {
        return getPageChapterUid(getCurrentView());
    }

    /**
     * Maps virtual pages to real ones: a head page becomes 0, and a tail page becomes the last
     * real index, cursor pages minus head and tail pages minus one, floored at 0. With 100 pages,
     * 1 head and 2 tail, that is 96.
     */
    @Override
    public int getCurrentDataPage() {
        int page = getCurrentPage();
        if (VirtualPage.Companion.isHeadVirtualPage(page)) {
            return 0;
        }
        if (VirtualPage.Companion.isTailVirtualPage(page)) {
            WRReaderCursor cursor = mAdapter.getCursor();
            int headVP = VirtualPage.Companion.headVirtualPages(cursor);
            int tailVP = VirtualPage.Companion.tailVirtualPages(cursor);
            int maxPageWithoutVP = Math.max(0, cursor.pageCount() - headVP - tailVP - 1);
            return maxPageWithoutVP;
        }
        return page;
    }

    /**
     * -1001 marks a null view or one that is not a PageViewInf.
     */
    private int getPage(View view) {
        if (view instanceof PageViewInf) {
            return ((PageViewInf) view).getPage().getPage();
        }
        return -1001;
    }

    /**
     * Integer.MIN_VALUE marks a null view or one that is not a PageViewInf.
     */
    private int getPageChapterUid(View view) {
        if (view instanceof PageViewInf) {
            return ((PageViewInf) view).getPage().getChapterUid();
        }
        return Integer.MIN_VALUE;
    }

    @Override
    @Nullable
    public View getFirstView() {
        return getCurrentView();
    }

    @Override
    @Nullable
    public View getLastView() {
        return getCurrentView();
    }

    /**
     * populateInner measures and lays out children itself, so layout requests raised by its own
     * add and remove calls are dropped.
     */
    @Override
    public void requestLayout() {
        if (mInLayout) {
            return;
        }
        super.requestLayout();
    }

    public int getChildVisibleLength(View child) {
        return VerticalPageLayoutManagerKt.getVisibleHeight(child, getScrollY(), getScrollY() + getHeight());
    }

    /**
     * Any non-null params pass checkLayoutParams; during populate, addViewInLayout with
     * preventRequestLayout true avoids a layout pass per added page.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }
        if (mInLayout) {
            addViewInLayout(child, index, params, true);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * During populate, a view is removed only if it is still a child, because removeAllPageViews
     * may already have detached it.
     */
    @Override
    public void removeView(View view) {
        if (mInLayout) {
            if (indexOfChild(view) >= 0) {
                removeViewInLayout(view);
            }
        } else {
            super.removeView(view);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return (p != null);
    }

    /** The number of pages (positions) the adapter gave at the last data change. */
    public int getPageCount() {
        return mPageCount;
    }

    /**
     * Pairs the position in the first ring slot with the scroll offset measured from that slot's
     * start. With scroll 2160 and a first slot at position 1 starting at 1080, the result is (1,
     * 1080); it is null before the first populate.
     */
    public Pair<Integer, Integer> getFirstItemInfo() {
        if (currentStartIndex > -1) {
            ItemInfo ii = mItemInfos[currentStartIndex];
            if (ii != null) {
                int curScreen = mScroller.getScroll();
                int scrollY = getScrollY();
                return new Pair<>(ii.position, curScreen - ii.startOffset);
            }
        }
        return null;
    }

    @Override
    @Nullable
    public int[] getVisibleChapters() {
        return new int[]{getCurrentChapterUid()};
    }

    @Override
    @Nullable
    public int[] getVisiblePages() {
        return new int[]{getCurrentPage()};
    }

    @Override
    @Nullable
    public View[] getVisibleViews() {
        View view = getCurrentView();
        if (view != null) {
            return new View[]{view};
        }
        return null;
    }

    /**
     * offsetY is ignored; the child after the current one is returned only if it is a PageView.
     */
    @Nullable
    @Override
    public PageView getNextPageView(int offsetY) {
        View view = getChildAt(mScroller.getCurrentScreen() - mFirstItemPosition + 1);
        return (view instanceof PageView) ? (PageView) view : null;
    }

    @Nullable
    @Override
    public PageView getPrevPageView(int offsetY) {
        View view = getPrevView();
        return (view instanceof PageView) ? (PageView) view : null;
    }

    @Override
    public PageView getPageForWritingReview() {
        return getCurrentPageView();
    }

    public PageAdapter getPageAdapter() {
        return mAdapter;
    }

    @Override
    public boolean isChildCompletelyVisible(@NonNull View child) {
        return mLayoutManager.isChildCompletelyVisible(child);
    }

    @Nullable
    @Override
    public PageView getPageViewAtPosition(int x, int y) {
        //在阅读界面只有一页可见，x,y 用不上
        return getCurrentPageView();
    }


    @Override
    public boolean hideAnnotation() {
        PageView pageView = getCurrentPageView();
        return pageView != null && pageView.hideAnnotation();
    }

    @NonNull
    @Override //视图展号最大的pageInfo
    public PageInfo findMaxVisiblePageInfo() {
        return mLayoutManager.findMaxVisiblePageInfo();
    }

    @NonNull
    @Override //视图展号首个pageInfo
    public PageInfo findFirstVisiblePageInfo() {
        return mLayoutManager.findFirstVisiblePageInfo();
    }

    @Nullable
    @Override
    public CharPosition findMiddleVisibleCharPos() {
        return mLayoutManager.findMiddleVisibleCharPos();
    }

    @NonNull
    @Override
    public CharPosition findFirstCompletelyVisibleCharPos() {
        return mLayoutManager.findFirstCompletelyVisibleCharPos();
    }

    @Override
    public int getFirstVisiblePageViewOffset() {
        return mLayoutManager.getFirstVisiblePageViewOffset();
    }

    @NonNull
    @Override
    public PageInfo getMutablePageInfo() {
        return mAdapter.getMutablePageInfo();
    }

    @NonNull
    @Override
    public List<View> getViewFromCurrent() {
        List<View> list = new ArrayList<>();
        View view = getCurrentView();
        if (view != null) {
            list.add(view);
        }
        return list;
    }

    @Override
    public void dismissPopUpWindow() {
        mSelection.clear();
    }

    @Override
    public void drawScreen(Canvas canvas, int position) {
        drawScreen(canvas, position, 1);
    }

    /**
     * Used by the scroller's drawing. It translates by the child's negative left and top so the
     * child draws at the canvas origin: a child laid out at left 2160 is drawn after
     * translate(-2160, 0). count is ignored.
     */
    @Override
    public void drawScreen(Canvas canvas, int position, int count) {
        if (position < mPageCount && position >= 0 && getChildAt(position - mFirstItemPosition) != null) {
            long drawingTime = getDrawingTime();
            View currentView = getChildAt(position - mFirstItemPosition);
            if (currentView != null && currentView.getVisibility() == VISIBLE) {
                int saveCount = canvas.save();
                canvas.translate(-currentView.getLeft(), -currentView.getTop());
                drawChild(canvas, currentView, drawingTime);
                canvas.restoreToCount(saveCount);
            }
        }
    }

    /**
     * Builds the drawing cache on demand when the child has none yet; out-of-range positions
     * return null.
     */
    @Override
    public Bitmap getChildCache(int position) {
        if (position < mPageCount && position >= 0) {
            View child = getChildAt(position - mFirstItemPosition);
            if (child != null) {
                Bitmap cache = child.getDrawingCache();
                if (cache == null) {
                    child.buildDrawingCache();
                    cache = child.getDrawingCache();
                }
                return cache;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public ArrayList<PageViewInf> getAllPageViewInf() {
        ArrayList<PageViewInf> list = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof PageViewInf) {
                list.add(((PageViewInf) view));
            }
        }
        return list;
    }

    /**
     * Only vertical mode moves; in horizontal mode the call is ignored.
     */
    @Override
    public void smoothScrollBy(int dx, boolean immediately) {
        if (isVerticalScroll()) {
            mScroller.smoothScrollBy(dx, immediately);
        }
    }

    @Override
    public void smoothScrollBy(int dx, @NonNull Interpolator interpolator, int duration, boolean immediately) {
        mScroller.smoothScrollBy(dx, interpolator, duration, immediately);
    }

    @Override
    public boolean hasShownPopUpWindow() {
        return mSelection.hasShowPopupWindow();
    }

    /**
     * Scrolling is disabled while zoomed in.
     */
    @Override
    public void onZoomStateChanged(boolean isZoomInState) {
        setDisableScroll(isZoomInState);
    }

    @NonNull
    @Override
    public Page getPage(int position) {
        return mAdapter.getItem(position);
    }

    /**
     * Width 1080 with left and right margins of 48 each gives 984; the same subtraction applies to
     * height with the top and bottom margins.
     */
    @NonNull
    @Override
    public Size getPageSizeWithoutMargin() {
        int width = mLastMeasuredWidth <= -1 ? QMUIDisplayHelper.getUsefulScreenWidth(this) : mLastMeasuredWidth;
        int height = mLastMeasuredHeight <= -1 ? QMUIDisplayHelper.getUsefulScreenHeight(this) : mLastMeasuredHeight;
        int horizontalMargin = PageView.Companion.getContentLeftMargin(this) + PageView.Companion.getContentRightMargin(this);
        int verticalMargin = PageView.Companion.getContentTopMargin(this) + PageView.Companion.getContentBottomMargin(this);
        return new Size(width - horizontalMargin, height - verticalMargin);
    }

    @Override
    public boolean iteratorIntercept(@NonNull MotionEvent event) {
        return false;
    }

    /**
     * Passes the current screen plus one to turnToPage, which ignores positions outside 0 to
     * mPageCount - 1.
     */
    @Override
    public void turnToNext(boolean needAnim) {
        turnToPage(mScroller.getCurrentScreen() + 1, true, needAnim);
    }

    @Override
    public void turnToPrevious(boolean needAnim) {
        turnToPage(mScroller.getCurrentScreen() - 1, true, needAnim);
    }

    /**
     * On an e-ink launcher, a turn within 500 ms of the last accepted one is dropped unless the
     * screen is in Fast mode. An accepted turn moves the scroller, repopulates around the target
     * and only then stamps the time.
     */
    protected void turnToPage(int position, boolean needAnim, boolean byTouch) {
        if (position >= 0 && position < mPageCount) {
            if (ModuleContext.INSTANCE.isEinkLauncher()) {
                if (System.currentTimeMillis() - mLastTurnPageTime <= 500 && SFB.INSTANCE.getScreenHelper().getScreenMode() != ScreenMode.Fast) {
                    return;
                }
            }
            mScroller.turnToScreen(position, needAnim);
            dataSetInvalidated(needAnim, position);
            checkPageAdapter();
            mLastTurnPageTime = System.currentTimeMillis();
        }
    }

    /**
     * Throws if no adapter has been set.
     */
    private void checkPageAdapter() { //若pageAdapter空了，会引发crash
        if (mAdapter == null) {
            throw new RuntimeException("pageAdapter null");
        }
    }

    /**
     * Horizontal mode behaves as turnToPage without the e-ink throttle check; vertical mode also
     * records the target for layout before repopulating.
     */
    @Override
    public void turnToPageAtOffset(int dstScreen, int dstScreenOffset, boolean needAnim) {
        if (!isVerticalScroll()) {
            turnToPage(dstScreen, needAnim, false);
        } else {
            if (dstScreen >= 0 && dstScreen < mPageCount) {
                mDstScreenForLayout = dstScreen;
                mScroller.turnToScreen(dstScreen, needAnim);
                mDstScreenOffsetForLayout = dstScreenOffset;
                dataSetInvalidated(needAnim, dstScreen);
                checkPageAdapter();
            }
        }
    }

    /**
     * Advances the scroller animation, then lets the selection follow the scroll.
     */
    @Override
    public void computeScroll() {
        mScroller.computeScrollOffset();
        mSelection.onComputeScroll();
    }

    /**
     * @param dstScreen 希望滚动到的页面的position
     */
    protected void dataSetChanged(int dstScreen) {
        // A change that arrives while scrolling is not applied here.
        if (isScrolling()) {
            return;
        }
        mPageCount = mAdapter.getCount();
        mScroller.setScreenCount(mPageCount);
        mDataChanged = true;
        // Positions in view numbering that are virtual are converted to real ones before the
        // scroller is moved.
        if (VirtualPage.Companion.isVirtualViewPage(dstScreen)) {
            dstScreen = VirtualPage.Companion.view2real(mAdapter.getCursor(), dstScreen);
        }
        mDstScreenForLayout = dstScreen;
        if (dstScreen != CURRENT_PAGE) {
            mScroller.setCurrentScreen(dstScreen, false);
        }
        populate(false, false, 0);
        requestLayout();
    }

    /**
     * Keeps the page count and scroller state but refetches every slot's view around dstScreen.
     */
    protected void dataSetInvalidated(boolean isAnimation, int dstScreen) {
        mDataInvalidated = true;
        mDstScreenForLayout = dstScreen;
        populate(isAnimation, false, 0);
        invalidate();
    }

    /**
     * 填充新的itemInfo信息，对页面view进行添加或移除
     */
    protected void populate(boolean isAnimation, boolean isScrollFinish, int reason) {
        long start = System.currentTimeMillis();
        long end;
        if (mInLayout) {
            WRLog.log(Log.DEBUG, TAG, "enter method populate when layout == true");
        }
        boolean needsLayout = populateInner(isAnimation, isScrollFinish, reason);
        doAfterPopulate(needsLayout, isAnimation, isScrollFinish);
        end = System.currentTimeMillis();
    }

    /**
     * Orientation 1 is vertical and anything else counts as horizontal; the overridden scroller
     * reads X when mOrientation is 0.
     */
    @Override
    public boolean isVerticalScroll() {
        return (mScroller.getOrientation() == 1);
    }

    /**
     * One page's extent along the scroll axis; populateInner multiplies positions by it to get
     * offsets.
     */
    protected int getVisibleLength() {
        return isVerticalScroll() ? getHeight() : getWidth();
    }

    protected void requestDataSetChange() {
        requestDataSetChange(mOnRequestDataSetChanged);
    }

    /**
     * A new request replaces any pending one. When idle it fires at once with the first visible
     * page and is cleared; otherwise it waits for the call made by onScrollFinishedInner.
     */
    @Override
    public void requestDataSetChange(@NonNull OnRequestDataSetChanged callback) {
        mOnRequestDataSetChanged = callback;
        if (!isScrolling() && (mOnRequestDataSetChanged != null)) {
            int firstPop = mLayoutManager.findFirstVisiblePageInfo().getPage();
            mOnRequestDataSetChanged.onRequestDataSetChanged(firstPop);
            mOnRequestDataSetChanged = null;
        }
    }

    /**
     * The slot holds a view position, which may count a virtual header page, so it is converted
     * before calling the adapter. A scrap view of the same type is offered, preferably one that
     * sat at the same startOffset.
     */
    protected void createPageView(ItemInfo ii) {
        int position = ii.position;
        position = VirtualPage.Companion.minusHeaderPageIfNeeded(mAdapter.getCursor(), position, mAdapter.getReadMode());
        int viewType = mAdapter.getItemViewType(position);
        ii.viewType = viewType;
        View view = mAdapter.getView(position, RecycleBin.pickScrapFrom(mRecycle, viewType, ii.startOffset), this);
        ii.view = view;
        ii.viewPosition = position;
    }

    /**
     * Adds the view, notifies it, measures it at full width, and places it at startOffset along
     * the scroll axis. In horizontal mode a view at offset 2160 with width 1080 spans 2160 to
     * 3240.
     */
    private void measureAndLayoutChildren(ItemInfo ii, int index) {
        int viewHeight = computeChildViewHeight(ii.view);
        int viewWidth = computeChildViewWidth(ii.view);
        int withHeightSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
        // A HeightWrapContentPageView in vertical mode is measured AT_MOST, so it may end up
        // shorter than the page; the bottom edge then uses its measured height.
        int heightSpec = isVerticalScroll() && ii.view instanceof HeightWrapContentPageView
                ? MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST)
                : withHeightSpec;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(ii.view, index, lp);
        onChildAdd(ii.view);
        ii.view.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), heightSpec);
        int l = isVerticalScroll() ? 0 : ii.startOffset;
        int t = isVerticalScroll() ? ii.startOffset : 0;
        int r = isVerticalScroll() ? viewWidth : ii.startOffset + viewWidth;
        int b = isVerticalScroll() ? ii.startOffset + ii.view.getMeasuredHeight() : ii.view.getMeasuredHeight();
        ii.view.layout(l, t, r, b);
    }

    /**
     * Essential phones on Android O and later use the stored page height plus top and bottom
     * margins when one has been saved; every other case uses the container height.
     */
    protected int computeChildViewHeight(View view) {
        if (QMUIDeviceHelper.isEssentialPhone() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ReaderSQLiteStorage.Companion.sharedInstance().getSetting().getPageHeight() > 0) {
                return ReaderSQLiteStorage.Companion.sharedInstance().getSetting().getPageHeight()
                        + PageView.Companion.getContentTopMargin(this)
                        + PageView.Companion.getContentBottomMargin(this);
            }
        }
        return getHeight();
    }

    /**
     * Floored at 0 so a MeasureSpec is never built from a negative width.
     */
    protected int computeChildViewWidth(View view) {
        return Math.max(getWidth(), 0);
    }

    protected void onChildRemoved(View current) {
        onPageViewDisappear(current);
    }

    protected void onPageViewDisappear(View view) {
        if (view instanceof PageViewInf) {
            PageViewInf inf = (PageViewInf) view;
            inf.onPageViewDisappear();
            inf.getPage().releaseView();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        needSetScreenSize = true;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean isScrolling() {
        return !mScroller.isFinished();
    }

    @Override
    public void updatePageSize(int width, int height) {
        mAdapter.updatePageSize(width, height);
    }

    /**
     * Each call builds a new adapter, which takes over the selection and triggers a full populate
     * through dataSetChanged.
     */
    @Override
    public void initAdapter(@NonNull WRReaderCursor cursor, int width, int height, @NonNull ReadConfigInterface style, @NonNull OnPageInfoChanged onPageInfoChanged) {
        mAdapter = new PageAdapter(getContext(), cursor, width, height, style);
        mAdapter.setOnPageInfoChanged(onPageInfoChanged);
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        // The observer object is created once and reused for later adapters.
        if (mDataSetObserver == null) {
            mDataSetObserver = new PageAdapter.DataSetObserver() {
                @Override
                public void onChanged(int dstScreen) {
                    dataSetChanged(dstScreen);
                }

                @Override
                public void onInvalidated() {
                    // Invalidation during populate is posted instead of run, so populateInner is
                    // never re-entered; the action clears its own field before running.
                    if (mInLayout) {
                        if (mPendingPopulateAction == null) {
                            mPendingPopulateAction = () -> {
                                mPendingPopulateAction = null;
                                dataSetInvalidated(false, CURRENT_PAGE);
                            };
                            post(mPendingPopulateAction);
                        }
                    } else {
                        dataSetInvalidated(false, CURRENT_PAGE);
                    }
                }
            };
        }
        mAdapter.registerDataSetObserver(mDataSetObserver);
        mAdapter.setSelection(mSelection);
        dataSetChanged(CURRENT_PAGE);
    }

    /**
     * A slot covers [startOffset, startOffset + length). It is in view when its start lies in
     * [offset1, offset2) or its end in (offset1, offset2], and a negative start never is. With
     * length 1080 and a window of [1000, 2080), the slots at 0 and 1080 qualify and the one at
     * 2160 does not.
     */
    protected boolean pageInView(ItemInfo ii, int offset1, int offset2) {
        if (ii == null) {
            return false;
        }
        int s1 = ii.startOffset;
        int s2 = s1 + getVisibleLength();

        return ii.startOffset < 0 ? false : (
                (offset1 <= s1 && s1 < offset2) || (offset1 < s2 && s2 <= offset2)
        );
    }

    /**
     * With isLayout true, only views that requested layout are redone. Views with no size yet are
     * skipped, and the rest are measured exactly at their current size and put back at
     * startOffset.
     */
    protected void refreshLayout(ItemInfo ii, boolean isLayout) {
        if (ii == null || ii.view == null) {
            return;
        }
        if (!isLayout || ii.view.isLayoutRequested()) {
            if (ii.view.getWidth() == 0 || ii.view.getHeight() == 0) {
                return;
            }
            ii.view.measure(MeasureSpec.makeMeasureSpec(ii.view.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ii.view.getHeight(), MeasureSpec.EXACTLY));
            int l = isVerticalScroll() ? 0 : ii.startOffset;
            int t = isVerticalScroll() ? ii.startOffset : 0;
            int r = isVerticalScroll() ? ii.view.getMeasuredWidth() : ii.startOffset + ii.view.getMeasuredWidth();
            int b = isVerticalScroll() ? ii.startOffset + ii.view.getMeasuredHeight() : ii.view.getMeasuredHeight();
            ii.view.layout(l, t, r, b);
        }
    }

    /**
     * The adapter calls back into the observer, which runs dataSetChanged.
     */
    @Override
    public void notifyDataSetChanged(int dstScreen) {
        mAdapter.notifyDataSetChanged(dstScreen);
    }

    @Override
    public void notifyDataSetInvalidated() {
        mAdapter.notifyDataSetInvalidated();
    }

    /**
     * Invalidates the views held in ring slots, then this container.
     */
    @Override
    public void invalidateChildren() {
        for (int i = 0; i < pageCount(); i++) {
            ItemInfo ii = mItemInfos[i];
            if (ii != null) {
                View v = ii.view;
                if (v != null) {
                    v.invalidate();
                }
            }
        }
        invalidate();
    }

    @Override
    public void invalidateExtra() {
        for (int i = 0; i < pageCount(); i++) {
            ItemInfo ii = mItemInfos[i];
            if (ii != null) {
                View v = ii.view;
                if (v instanceof PageView) {
                    ((PageView) v).invalidateExtra();
                }
            }
        }
    }

    @Override
    public void reDrawChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof PageView) {
                ((PageView) childView).reDraw();
            }
        }
    }

    @Override
    public void setCallback(@NonNull Callback callback) {
        mCallback = callback;
    }

    @Override
    public boolean onDoubleTap(@NonNull MotionEvent event) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouch(ev);
    }

    @Override
    public void release() {
        removeAllPageViews();
    }

    /**
     * removeAllViews detaches every child first; removePageView then recycles each slot's view and
     * fires its disappear hook. The slots stay in the array with their view set to null.
     */
    private void removeAllPageViews() {
        removeAllViews();
        for (int i = 0; i < pageCount(); i++) {
            ItemInfo[] itemInfos = mItemInfos;
            if (itemInfos != null && itemInfos.length > i) {
                removePageView(itemInfos[i]);
            }
        }
    }

    @Override
    public void screenChange() {
        removeAllPageViews();
    }

    @Override
    public void resetTouch() {
        mTouchHandler.resetTouch();
    }

    /**
     * Returns 0 when already at the edge in the requested direction; otherwise it scrolls by the
     * clamped amount but returns the full requested distance. With scroll 900, max 1000 and
     * distance 300, it scrolls by 100 and returns 300.
     */
    protected int scrollOnMainAxis(int distance) {
        PageScroller screenScroller = (PageScroller) getScreenScroller();
        int scroll = screenScroller.getScroll();
        int maxScroll = screenScroller.getMaxScroll();
        int minScroll = screenScroller.getMinScroll();
        if (distance > 0 && scroll >= maxScroll || distance < 0 && scroll <= minScroll) {
            return 0;
        }
        int target = distance + scroll;
        if (target < minScroll) {
            maxScroll = minScroll;
        } else if (target <= maxScroll) {
            maxScroll = target;
        }
        screenScroller.scrollBy(maxScroll - scroll);
        return distance;
    }

    /**
     * Clears mInLayout. The selection is re-attached only when both infos are the same slot,
     * meaning the scroll sits exactly on a page start, and it gets null if that slot's view is not
     * a PageView.
     */
    protected void onPopulateFinished(ItemInfo oldInfo, ItemInfo newInfo) {
        mInLayout = false;
        if (oldInfo == newInfo) {
            View currentView = oldInfo.view;
            if (currentView instanceof PageView) {
                PageView currentPageView = (PageView) currentView;
                mSelection.attachPageView(currentPageView);
            } else {
                mSelection.attachPageView(null);
            }
        }
        if (mCallback != null) {
            mCallback.onPopulateFinish();
        }
    }

    /**
     * Works out which slot covers the scroll start (newInfo) and which slot the page settles on
     * (oldu), then pushes them to the adapter when a scroll finished or views were created.
     */
    protected void doAfterPopulate(boolean needsLayout, boolean isAnimation, boolean isScrollFinish) {
        ItemInfo oldu = null;
        ItemInfo newInfo = null;
        int defaultOffset = isVerticalScroll() ? getHeight() : getWidth();
        int curScreenOffset = mScroller.getScroll();
        if (currentIndex > -1) {
            // At offset 0 or below, the current slot serves as both infos.
            if (curScreenOffset > 0) {
                int start = mScroller.getScroll();
                int end = start + defaultOffset;
                // 覆盖滚动起点的页面
                ItemInfo ii1 = null;
                int i1 = 0;
                for (; i1 < pageCount(); i1++) {
                    ii1 = mItemInfos[(currentStartIndex + i1) % pageCount()];
                    // With width 1080 and scroll 1620, the slot at 1080 covers the start without
                    // being aligned, so oldu stays null here; at scroll 2160, the slot at 2160 is
                    // aligned and becomes both infos.
                    if (ii1 != null && ii1.startOffset <= start && ii1.startOffset + defaultOffset > start) {
                        if (ii1.startOffset == start) {
                            oldu = ii1;
                        }
                        break;
                    }
                }
                if (i1 >= pageCount()) {
                    ii1 = null;
                }
                // 起点未对齐时，取覆盖可见区域末端的页面
                if (oldu == null) {
                    int i2 = 0;
                    for (; i2 < pageCount(); i2++) {
                        ItemInfo ii2 = mItemInfos[(currentStartIndex + i2) % pageCount()];
                        if (ii2 != null && ii2.startOffset <= end && ii2.startOffset + defaultOffset > end) {
                            oldu = ii2;
                            break;
                        }
                    }
                }
                newInfo = ii1;
            } else {
                newInfo = mItemInfos[currentIndex];
                oldu = newInfo;
            }
        }
        if (oldu != null && newInfo != null) {
            if (isScrollFinish || needsLayout) {
                int dataPage = VirtualPage.Companion.minusHeaderPageIfNeeded(mAdapter.getCursor(), newInfo.position, mAdapter.getReadMode());
                int realPage = VirtualPage.Companion.minusHeaderPageIfNeeded(mAdapter.getCursor(), oldu.position, mAdapter.getReadMode());
                mAdapter.setPageInfo(dataPage, newInfo.position, realPage, isAnimation);
            }
            onPopulateFinished(newInfo, oldu);
        }
    }

    /**
     * Picks the current screen, builds a three-position window around it, keeps slots that still
     * fit the window, recycles the rest, rotates the ring so kept slots land at their window
     * index, fills empty slots, then creates and lays out the views that are needed.
     */
    protected boolean populateInner(boolean isAnimation, boolean isScrollFinish, int reason) {
        int proceededIndex; //可见区域的起始偏移
        int lastEndScreen; //可见区域的结束偏移
        int currentScreen;
        boolean shouldCacheOthers;
        int startScreen; //一般选为currentScreen前一页
        int endScreen;
        int pageWidth;
        int newCurrentStart;
        ValidateHelper.mainThread();
        pageWidth = getVisibleLength();
        // Before the first measure the extent is 0, so nothing is built and no layout is reported.
        if (pageWidth == 0) {
            return false;
        }
        mInLayout = true;
        if (mDstScreenForLayout != CURRENT_PAGE) {
            // A pending destination wins over the scroll offset: destination 5 with width 1080
            // gives offset 5400 and current screen 5.
            proceededIndex = mDstScreenForLayout * pageWidth;
            lastEndScreen = proceededIndex + pageWidth;
            mDstScreenForLayout = CURRENT_PAGE;
            currentScreen = proceededIndex / pageWidth;
            // The neighbours are pre-fetched only if the slot after the current one already holds
            // the next position with a view.
            ItemInfo current = currentIndex > -1 ? mItemInfos[(currentIndex + 1) % pageCount()] : null;
            // 只有下一页已经就绪时才预加载其它页
            shouldCacheOthers = current != null && currentScreen + 1 == current.position && current.view != null;
        } else {
            // The scroll offset is rounded to the nearest screen: offset 1700 with width 1080
            // gives 1, and 2780 % 1080 = 620 is past half, so the screen becomes 2.
            proceededIndex = mScroller.getScroll();
            lastEndScreen = proceededIndex + pageWidth;
            if (proceededIndex >= 0) {
                currentScreen = proceededIndex / pageWidth;
                int offsetInScreen = lastEndScreen % pageWidth;
                if (offsetInScreen > pageWidth / 2) {
                    currentScreen++;
                }
            } else {
                // A negative offset, as during overscroll at the start, is treated as screen 0.
                currentScreen = 0;
            }
            shouldCacheOthers = true;
        }
        // Current screen 5 gives window 4 to 6, while screen 0 clamps to 0 to 2, so the current
        // page need not be the middle slot.
        startScreen = currentScreen - pageCount() / 2;
        if (startScreen < 0) {
            startScreen = 0;
        }
        endScreen = startScreen + pageCount() - 1;
        newCurrentStart = startScreen * pageWidth;
        if (newCurrentStart < 0) {
            newCurrentStart = 0;
        }
        int firstExistIndex = -1;
        // A slot is kept when its position is in the window and its startOffset is consistent with
        // that position. The Boolean is null until a slot qualifies, true during a run of kept
        // slots and false once a run breaks; meeting the current screen's slot restarts the run,
        // so the kept set stays joined to it.
        if (currentStartIndex > -1) {
            Boolean fixedInvisibleItem = null;
            for (int i = 0; i < pageCount(); i++) {
                int index = (currentStartIndex + i + pageCount()) % pageCount();
                ItemInfo newCache = mItemInfos[index];
                if (newCache == null) {
                    if (fixedInvisibleItem != null && fixedInvisibleItem) {
                        fixedInvisibleItem = false;
                    }
                    continue;
                }
                newCache.reuse = false;
                if (newCache.position == currentScreen
                        && (newCache.position - startScreen) * pageWidth == newCache.startOffset - newCurrentStart) {
                    if (fixedInvisibleItem == null || !fixedInvisibleItem) {
                        fixedInvisibleItem = true;
                        clearAllReuseFlag();
                        firstExistIndex = -1;
                    }
                    newCache.reuse = true;
                    if (firstExistIndex != -1) {
                        continue;
                    }
                    firstExistIndex = index;
                } else if (newCache.position >= startScreen && newCache.position <= endScreen
                        && (newCache.position - startScreen) * pageWidth == newCache.startOffset - newCurrentStart) {
                    if (fixedInvisibleItem == null || fixedInvisibleItem) {
                        fixedInvisibleItem = true;
                        newCache.reuse = true;
                        if (firstExistIndex != -1) {
                            continue;
                        }
                        firstExistIndex = index;
                    }
                } else if (fixedInvisibleItem != null && fixedInvisibleItem) {
                    fixedInvisibleItem = false;
                }
            }
            // Slots not kept lose their view to the recycle bin and are emptied.
            for (int i = 0; i < pageCount(); i++) {
                ItemInfo ii = mItemInfos[i];
                if (ii != null && !ii.reuse) {
                    removePageView(ii);
                    mItemInfos[i] = null;
                }
            }
        }
        currentStartIndex = 0;
        if (firstExistIndex > -1) {
            // Rotates the ring so the first kept slot ends up at its window index. If slot 1 holds
            // position 5 and the window starts at 4, then (1 + (4 - 5) + 3) % 3 = 0, so slot 0 is
            // position 4.
            currentStartIndex = (firstExistIndex + (startScreen - mItemInfos[firstExistIndex].position) + pageCount()) % pageCount();
        }
        for (int i = 0; i < pageCount(); i++) {
            int tmpIndex = (currentStartIndex + i) % pageCount();
            ItemInfo newCache = mItemInfos[tmpIndex];
            if (newCache == null) {
                // New slots take position startScreen + i and offset position * width, so position
                // 5 with width 1080 starts at 5400.
                newCache = new ItemInfo();
                newCache.position = startScreen + i;
                newCache.startOffset = newCache.position * pageWidth;
                newCache.view = null;
                mItemInfos[tmpIndex] = newCache;
            } else {
                newCache.reuse = false;
            }
            // A slot needs a view when it has none and is visible, or pre-fetching is allowed;
            // dirty data forces every slot to refetch.
            if ((newCache.view == null && (pageInView(newCache, proceededIndex, lastEndScreen) || canPreCache && shouldCacheOthers))
                    || mDataInvalidated || mDataChanged) {
                newCache.needsGetView = true;
            }
            if (newCache.position == currentScreen) {
                currentIndex = tmpIndex;
            }
        }
        // Both dirty flags are cleared only after every slot has been marked.
        if (mDataChanged) {
            mDataInvalidated = mDataChanged = false;
        } else if (mDataInvalidated) {
            mDataInvalidated = false;
        }
        boolean needsLayout = false;
        int cur = 0;
        for (int i = 0; i < pageCount(); i++) {
            int j = (currentStartIndex + i) % pageCount();
            ItemInfo ii = mItemInfos[j];
            if (ii != null && ii.needsGetView) {
                if (ii.position >= 0 || VirtualPage.Companion.isVirtualViewPage(ii.position)) {
                    // Only positions below mPageCount get views; slots past the end or at
                    // negative, non-virtual positions are merely refreshed.
                    if (ii.position < mPageCount) {
                        removePageView(ii); //移除旧的PageView
                        createPageView(ii); //构建新的PageView
                        // If the adapter returns no view, needsGetView stays set so the next
                        // populate tries again, yet needsLayout is still reported.
                        if (ii.view != null) {
                            // cur is the child index, so children are added in ring order from the
                            // lowest position, which is what the screen to child mapping relies
                            // on.
                            measureAndLayoutChildren(ii, cur); // pageView添加、计算大小、定位
                            ii.needsGetView = false;
                        }
                        needsLayout = true;
                    } else {
                        refreshLayout(ii, true);
                    }
                } else {
                    refreshLayout(ii, true);
                }
            } else {
                refreshLayout(ii, true);
            }
            if (ii != null && ii.view != null) {
                // The first slot that holds a view sets mFirstItemPosition.
                if (cur == 0) {
                    mFirstItemPosition = ii.position;
                }
                cur++;
            }
        }
        mInLayout = false;
        if (mFirstItemPosition != mlogCurPage) {
            mlogCurPage = mFirstItemPosition;
        }
        return needsLayout;
    }

    /**
     * Detaches the view, files it in the recycle bin by view type and offset, fires its disappear
     * hook and empties the slot; the slot itself stays in the ring.
     */
    protected void removePageView(ItemInfo ii) {
        if (ii != null && ii.view != null) {
            removeView(ii.view);
            RecycleBin.recycleScrap(mRecycle, ii.viewType, ii.startOffset, ii.view);
            onChildRemoved(ii.view);
            ii.view = null;
        }
    }

    @Override
    public void setCurrentPageBookmark(boolean isBookmark, boolean needAnim) {
        mLayoutManager.setCurrentPageBookmark(isBookmark, needAnim);
    }

    @Override
    public boolean isCurrentPageBookmark() {
        return mLayoutManager.isCurrentPageBookmark();
    }

    @Override
    public boolean isCurrentPageSupportBookmark() {
        return mLayoutManager.isCurrentPageSupportBookmark();
    }

    @Override
    public void hideCurrentPageBookmark(boolean needAnim) {
        mLayoutManager.hideCurrentPageBookmark(needAnim);
    }

    @Override
    public void refreshReviewContentView() {
        PageView currentPageView = getCurrentPageView();
        if (currentPageView != null) {
            currentPageView.refreshReviewInduce();
        }
    }

    @Override
    public boolean isDoublePageLayout() {
        return false;
    }

    @NonNull
    @Override
    public ViewGroup getPageContainer() {
        return this;
    }

    protected boolean isEPubComic() {
        return BookHelper.INSTANCE.isEPubComic(mActionHandler.getBook());
    }

    @Override
    public boolean isShowingUnderlineActionView() {
        return getCurrentPageView() != null && getCurrentPageView().isShowingActionView();
    }

    @Override
    public void setReviewNote(ReviewNote note) {
        mReviewNote = note;
    }

    @Override
    public ReviewNote getReviewNote() {
        return mReviewNote;
    }

    @Override
    public boolean isInLayout() {
        return mInLayout;
    }

    /**
     * Reaches mAdapter, so it must run after initAdapter. Existing children get the handler here,
     * and later ones get it in onChildAdd.
     */
    @Override
    public void setReaderActionHandler(@NonNull PageViewActionDelegate actionHandler) {
        super.setReaderActionHandler(actionHandler);
        mSelection.setReaderActionHandler(actionHandler);
        mAdapter.setReaderActionHandler(actionHandler);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PageViewInf) {
                PageViewInf inf = (PageViewInf) child;
                inf.setActionHandler(actionHandler);
            }
        }
    }

    /**
     * readerTapLeft is read once when the detector is built, so a later change to the setting
     * takes effect only when gestures are set up again.
     */
    protected void initGesture() {
        Boolean readerTapLeft = AccountSettingManager.Companion.getInstance().getReaderTapLeft();
        ReaderGestureDetector rgd = new ReaderGestureDetector(getContext(), TAG);
        rgd.setReaderGesture(new ReaderGestureDetector.ReaderGesture() {
            @Override
            public boolean onClick(MotionEvent event) {
                // Taps do nothing on story detail pages, without an action handler, while the
                // action bar shows, or while the selection has a popup open.
                if (getForStoryDetail() || mActionHandler == null || mActionHandler.isActionBarShow() || mSelection == null || mSelection.hasShowPopupWindow()) {
                    return false;
                }
                float x = event.getX();
                float y = event.getY();
                int width = getWidth();
                // 底部区域的起始位置
                int bottomActionRegin = getHeight() - QMUIDisplayHelper.dp2px(getContext(), 80);
                // The left quarter, or the bottom 80 dp strip left of the middle, turns backward,
                // or forward when readerTapLeft is set; with width 1080 that is x below 270.
                // Vertical mode scrolls up half a screen instead, and tablets leave the tap
                // unhandled.
                if (x < (width / 4.0f) || (y > bottomActionRegin && x < (width / 2.0f))) {
                    mActionHandler.hideActionBar();
                    if (isVerticalScroll()) {
                        if (Machine.isTablet(getContext())) {
                            return false;
                        }
                        smoothScrollBy(-(getHeight() >> 1), true);
                    } else {
                        // 点击左边
                        if (readerTapLeft) {
                            turnToNext(true);
                        } else {
                            turnToPrevious(true);
                        }
                    }
                    return true;
                } else if (x > (getWidth() * 3 / 4.0f) || (y > bottomActionRegin && y > (width / 2.0f))) { // 后一页
                    mActionHandler.hideActionBar();
                    if (isVerticalScroll()) {
                        if (Machine.isTablet(getContext())) {
                            return false;
                        }
                        smoothScrollBy(getHeight() >> 1, true);
                    } else {
                        // 点击右边
                        turnToNext(true);
                    }
                    return true;
                }
                return false;
            }
        });

        // The selection takes the orientation in force at this moment.
        mSelection = new Selection(this, isVerticalScroll());
        mSelection.setSelectionListener(this);
        mTouchHandler = new TouchHandler();
        // The four candidates are the child views, the scroller, the text selection and the tap
        // gestures.
        mTouchHandler.setCandidates(new TouchInterface[]{
                new ChildTouchHandler(this),
                getScrollerTouchHandler(),
                mSelection,
                rgd
        });
    }

    /**
     * The scroller is created before initGesture because isVerticalScroll, and so the selection
     * and tap handling, read it.
     */
    protected void init() {
        velocityTracker = new FastVelocityTracker();
        mLayoutManager = new HorizontalPageLayoutManager(this);
        mScroller = new PageScroller(getContext(), this) {
            private int mLastAction = -1;

            @Override
            public boolean onTouchEvent(MotionEvent ev, int action) {
                // On a full-image page, a drag that passes the current page's start hands the
                // gesture to the page view if it can still pan that way. The scroller snaps back
                // to the page start, cancels its own touch handling, and sends the page view a
                // made-up ACTION_DOWN followed by the real event.
                if ((PageContainer.this.isFullImgPage(PageContainer.this.getCurrentPageView())) && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)) {
                    int touchY = (int) (mOrientation == 0 ? ev.getX() : ev.getY());
                    // Last touch point minus the current one along the axis, so it is positive
                    // when the finger moves toward the start and the content heads for the next
                    // page.
                    int dislayY = mLastTouchP - touchY;
                    velocityTracker.addMovement(ev);
                    if (action == MotionEvent.ACTION_MOVE) {
                        if (mState == 2) {
                            int curScreenOffset = PageContainer.this.mScroller.getScroll();
                            ItemInfo ii = null;
                            if (PageContainer.this.currentIndex > -1) {
                                ii = PageContainer.this.mItemInfos[PageContainer.this.currentIndex];
                            }
                            if (ii != null) {
                                View view = ii.view;
                                int offset = ii.startOffset;
                                int endOffset = curScreenOffset + dislayY;
                                if (endOffset > offset && view instanceof PageView) {
                                    PageView pageView = (PageView) view;
                                    boolean canScroll = pageView.canScrollRight();
                                    if (canScroll) {
                                        int scrollDistance = (int) ((offset - curScreenOffset) * 1.0f);
                                        onScroll(scrollDistance);
                                        pageViewIntercept = true;
                                        PageContainer.this.getScrollerTouchHandler().cancel();
                                        mVelocityTracker.clear();
                                        // The made-up down is shifted by the drag the snap-back
                                        // did not absorb, so the page view's panning starts from
                                        // where the finger is.
                                        MotionEvent eventPaegView = MotionEvent.obtain(ev.getDownTime(),
                                                ev.getEventTime(),
                                                MotionEvent.ACTION_DOWN,
                                                ev.getX() + (dislayY - scrollDistance),
                                                ev.getY(),
                                                ev.getMetaState());
                                        pageView.dispatchTouchEvent(eventPaegView);
                                        pageView.dispatchTouchEvent(ev);
                                        return true;
                                    }
                                }
                                //左滑的情况处理
                                if (endOffset < offset && view instanceof PageView) {
                                    PageView pageView = (PageView) view;
                                    boolean canScroll = pageView.canScrollLeft();
                                    if (canScroll) {
                                        int scrollDistance = (int) ((offset - curScreenOffset) * 1.0f);
                                        onScroll(scrollDistance);
                                        pageViewIntercept = true;
                                        PageContainer.this.getScrollerTouchHandler().cancel();
                                        mVelocityTracker.clear();
                                        MotionEvent eventPaegView = MotionEvent.obtain(ev.getDownTime(),
                                                ev.getEventTime(),
                                                MotionEvent.ACTION_DOWN,
                                                ev.getX() + (dislayY - scrollDistance),
                                                ev.getY(),
                                                ev.getMetaState());
                                        pageView.dispatchTouchEvent(eventPaegView);
                                        pageView.dispatchTouchEvent(ev);
                                        return true;
                                    }
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // On release, a fling away from the page that the page view can still pan
                        // is turned into a fling back to the current page's own position.
                        velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                        int fxVelocityXa = (int) velocityTracker.getXVelocity();
                        int fxVelocityYa = (int) velocityTracker.getYVelocity();
                        int curVelocity = mOrientation == 0 ? fxVelocityXa : fxVelocityYa;
                        velocityTracker.clear();
                        if (mState == 2) {
                            if (!mEffector.autoScrollToEdgeByDir()) {
                                if (curVelocity > mMinFlingVelocity && mTouchDownP <= touchY) {//右划 前一个pageView
                                    ItemInfo iiCurent = null;
                                    if (PageContainer.this.currentIndex > -1) {
                                        iiCurent = PageContainer.this.mItemInfos[PageContainer.this.currentIndex];
                                    }
                                    if (iiCurent != null) {
                                        View iiView = iiCurent.view;
                                        if (iiView instanceof PageView && ((PageView) iiView).canScrollLeft()) {
                                            mFlingVelocity = mMinFlingVelocity;
                                            flingToScreen(iiCurent.position, mScrollingDuration);
                                            mVelocityTracker.clear();
                                            pageViewIntercept = true;
                                            PageContainer.this.getScrollerTouchHandler().cancel();
                                            return true;
                                        }
                                    }
                                } else if (curVelocity < -mMinFlingVelocity && mTouchDownP >= touchY) {//左划 后一个pageView
                                    ItemInfo iiCurent = null;
                                    if (PageContainer.this.currentIndex > -1) {
                                        iiCurent = PageContainer.this.mItemInfos[PageContainer.this.currentIndex];
                                    }
                                    if (iiCurent != null) {
                                        View iiView = iiCurent.view;
                                        if (iiView instanceof PageView && ((PageView) iiView).canScrollRight()) {
                                            mFlingVelocity = -mMinFlingVelocity;
                                            flingToScreen(iiCurent.position, mScrollingDuration);
                                            mVelocityTracker.clear();
                                            pageViewIntercept = true;
                                            PageContainer.this.getScrollerTouchHandler().cancel();
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Moves arriving after an up or cancel are swallowed.
                if ((mLastAction == MotionEvent.ACTION_UP || mLastAction == MotionEvent.ACTION_CANCEL) && action == MotionEvent.ACTION_MOVE) { //抬手之后的 move 直接吃掉
                    return false;
                }
                mLastAction = action;
                // Other moves go to the children; only non-move actions reach the base scroller.
                if (action == MotionEvent.ACTION_MOVE) { // 剩下的move 直接让孩子处理
                    return false;
                } else {
                    return super.onTouchEvent(ev, action);
                }
            }
        };
        final SubScreenEffector effector = new SubScreenEffector(mScroller);
        mScroller.setDuration(NORMAL_SCROLL_DURATION);
        // Sets the scroller padding to 0.5.
        mScroller.setPadding(0.5f);
        effector.setEffoctor(null);
        setChildrenDrawnWithCacheEnabled(true);
        initGesture();
    }

    /**
     * Recycles attached page views and then the pooled scrap views.
     */
    @Override
    protected void onDetachedFromWindow() {
        int count = getChildCount();
        for (int i = 0; i != count; ++i) {
            View curChild = getChildAt(i);
            if (curChild instanceof PageViewInf) {
                ((PageViewInf) curChild).recycle();
            }
        }
        mRecycle.destroy();
        super.onDetachedFromWindow();
    }

    private boolean isFullImgPage(PageView pageView) {
        return pageView != null && pageView.isFullPageBitmapView();
    }

    @Override
    public void onLongClickFullImage(Bitmap bitmap) {
       mActionHandler.onLongClickFullImage(bitmap);
    }

    /**
     * Records the spec sizes, not the measured result, for getPageSizeWithoutMargin.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mLastMeasuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        mLastMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    protected void clearAllReuseFlag() {
        for (int i = 0; i < pageCount(); i++) {
            ItemInfo item = mItemInfos[i];
            if (item != null) {
                item.reuse = false;
            }
        }
    }

    //ItemInfo是PageContainer中缓存页面信息的类
    protected static class ItemInfo {
        View view;
        int viewType = -1;
        int viewPosition = -1;
        int position = -1;
        int startOffset;
        int endOffset;
        boolean needsGetView = false;
        boolean reuse = false;

        /**
         * Resets type, position and view only; offsets and flags keep their old values.
         */
        void clear() {
            viewType = -1;
            position = -1;
            view = null;
        }

        public int height() {
            return endOffset - startOffset;
        }

        /**
         * Overlap of this item with [offset1, offset2); it goes negative when they do not meet, so
         * the range 0 to 500 against an item spanning 600 to 900 gives -100.
         */
        public int getVisibleLength(int offset1, int offset2) {
            return Math.min(offset2, endOffset) - Math.max(offset1, startOffset);
        }

        public void translate(int value) {
            startOffset += value;
            endOffset += value;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    //----begin 复用View-----
    private static class RecycleBin {
        private final SparseArray<LinkedList<ItemInfo>> mRecycleBin;//按viewType分组的View复用池
        private final Deque<ItemInfo> mCacheItemInfo;//可复用的ItemInfo对象

        public RecycleBin() {
            mCacheItemInfo = new ArrayDeque<>(8);
            mRecycleBin = new SparseArray<>();
        }

        private void add(ItemInfo item) {
            item.clear();
            mCacheItemInfo.add(item);
        }

        private void addScrap(int viewType, int startOffset, View view) {
            // Loading views are hidden and not pooled.
            if (view instanceof LoadingPageView) {  //回收临时视图没意义
                view.setVisibility(View.GONE);
                return;
            }
            LinkedList<ItemInfo> linkedList = mRecycleBin.get(viewType);
            if (linkedList == null) {
                linkedList = new LinkedList<>();
                mRecycleBin.put(viewType, linkedList);
            }
            ItemInfo item = poll();
            item.view = view;
            item.startOffset = startOffset;
            linkedList.addLast(item);
        }

        /**
         * Prefers scrap that sat at the same startOffset, otherwise takes the oldest entry; the
         * removal inside the loop is followed straight away by break, so iteration never continues
         * over the changed list.
         */
        private View pickScrap(int viewType, int startOffset) {
            LinkedList<ItemInfo> linkedList = mRecycleBin.get(viewType);
            View view = null;
            ItemInfo item1 = null;
            if (linkedList == null || linkedList.size() == 0) {
                return null;
            }
            for (ItemInfo item : linkedList) {
                if (item.startOffset == startOffset) {
                    item1 = item;
                    linkedList.remove(item);
                    break;
                }
            }
            if (item1 == null) {
                item1 = linkedList.removeFirst();
            }
            if (item1 != null) {
                view = item1.view;
                add(item1);
            }
            return view;
        }

        /**
         * Reuses a pooled holder when one is free, otherwise allocates a new one.
         */
        private ItemInfo poll() {
            ItemInfo item = mCacheItemInfo.poll();
            return item == null ? new ItemInfo() : item;
        }

        /**
         * Recycles each type's views in order, stops that type at the first view that is not a
         * PageViewInf, then empties the map; the holder pool is left as it is.
         */
        public void destroy() {
            for (int i = 0, n = mRecycleBin.size(); i < n; i++) {
                int viewType = mRecycleBin.keyAt(i);
                LinkedList<ItemInfo> items = mRecycleBin.get(viewType);
                for (int j = 0; j < items.size(); j++) {
                    ItemInfo item = items.get(j);
                    if (item.view instanceof PageViewInf) {
                        PageViewInf pageView = (PageViewInf) item.view;
                        pageView.recycle();
                    } else {
                        break;
                    }
                }
            }
            mRecycleBin.clear();
        }

        static void recycleScrap(RecycleBin recycleBin, int viewType, int startOffset, View view) {
            recycleBin.addScrap(viewType, startOffset, view);
        }

        static View pickScrapFrom(RecycleBin recycleBin, int viewType, int startOffset) {
            return recycleBin.pickScrap(viewType, startOffset);
        }
    }
    //----end 复用View-----

}
