/*
 * Shows a paged reader as a window of pageCount() (three) child views over an adapter-backed page
 * sequence, moved by a PageScroller along one main axis. Scroller callbacks post populate passes.
 * Each pass works out the current page and keeps the slots in the mItemInfos ring that already sit
 * at the right offset. It recycles the others through RecycleBin, asks the adapter for new views
 * and lays them out at position times visible length, then moves the adapter cursor to the current
 * page. Touch events go to a TouchHandler holding child, pinch-scale, pager-scroll, text-selection
 * and tap-zone candidates. setPageAdapter must run before scrolling, because the scroll callbacks
 * read the adapter directly.
 */
package com.tencent.calvaza.reader.container.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.a;

import com.qmuiteam.qmui.util.c_2;
import com.qmuiteam.qmui.util.e_2;
import com.qmuiteam.qmui.util.p;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.note.domain.ReviewNote;
import com.tencent.calvaza.reader.container.catalog.CatalogContainer;
import com.tencent.calvaza.reader.container.touch.Selection;
import com.tencent.calvaza.reader.container.touch.TouchHandler;
import com.tencent.calvaza.reader.container.touch.TouchInterface;
import com.tencent.calvaza.reader.container.view.ReaderActionFrame;
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector;
import com.tencent.calvaza.reader.container.view.ReaderScaleTouchHandler;
import com.tencent.calvaza.reader.container.view.ZoomableView;
import com.tencent.calvaza.reader.cursor.VirtualPage;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.layout.PaintManager;
import com.tencent.calvaza.reader.segment.ContentSegment;
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.reader.theme.ThemeViewInf;
import com.tencent.calvaza.util.ValidateHelper;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

import moai.core.utilities.structure.Size;
import moai.scroller.FastVelocityTracker;
import moai.scroller.ScreenScroller;
import moai.scroller.ScreenScrollerListener;
import moai.scroller.effector.subscreen.SubScreenContainer;
import moai.scroller.effector.subscreen.SubScreenEffector;

/**
 * Implements the scroller listener and sub-screen container callbacks so PageScroller can drive
 * its scroll and drawing, and TouchInterface plus the superDispatch hook so TouchHandler can route
 * events through it.
 */
public class PageContainer extends RelativeLayout
        implements ScreenScrollerListener, SubScreenContainer, TouchInterface, TouchHandler.SuperDispatchTouchEvent, ThemeViewInf, Selection.SelectionListener, ZoomableView {

    protected final String TAG = getClass().getSimpleName();
    /**
     * Applied to the scroller in init as the duration for page-turn animations.
     */
    protected static final int NORMAL_SCROLL_DURATION = 450;
    private static final int PAGE_SCROLL_DURATION = 900;
    /**
     * Sentinel meaning "keep the scroller's own current screen"; populateInner resets
     * mDstScreenForLayout to it once a target screen has been used.
     */
    protected static final int CURRENT_PAGE = -1;
    /**
     * Page position of the first attached child, so the child index of a screen is screen minus
     * this value; for example, with children for pages 4, 5 and 6 and current screen 5, the
     * current view is getChildAt(1).
     */
    protected int mFirstItemPosition = 0;
    protected RecycleBin mRecycle = new RecycleBin();
    /**
     * Target screen for the next populateInner; any value other than CURRENT_PAGE makes that pass
     * centre the window on this screen instead of on the scroller's scroll.
     */
    protected int mDstScreenForLayout = -1;
    /**
     * Offset inside the target screen, recorded by turnToPageAtOffset for vertical scrolling.
     */
    protected int mDstScreenOffsetForLayout = -1;
    /**
     * Cleared when a scroll starts and set again when it finishes, so passes run during a drag
     * only create views that are actually on screen, not off-screen neighbours.
     */
    protected boolean canPreCache = true;
    /**
     * True while populateInner runs; addView and removeView then use the in-layout variants,
     * requestLayout is ignored, and adapter invalidations are posted for later instead of
     * re-entering populate.
     */
    protected boolean mInLayout;
    /**
     * Either of these two flags makes the next populateInner refetch the view of every slot, even
     * slots that already hold one; that pass clears them.
     */
    protected boolean mDataChanged;
    protected boolean mDataInvalidated;
    /**
     * Non-null while an invalidation posted during layout is still queued, so repeated
     * invalidations during one layout merge into a single post.
     */
    protected Runnable mPendingPopulateAction = null;
    protected PageScroller mScroller;
    protected PageAdapter mAdapter;
    /**
     * Cached adapter count, refreshed only in dataSetChanged; it bounds turnToPage, drawScreen,
     * getChildCache and the screens populate will build views for.
     */
    protected int mPageCount;
    private PageAdapter.DataSetObserver mDataSetObserver;
    protected Callback mCallback = null;
    protected PageLayoutManager mLayoutManager;
    protected PageViewActionDelegate mActionHandler;
    protected TouchHandler mTouchHandler;
    protected Selection mSelection;
    protected ReaderScaleTouchHandler scaleTouchHandler;
    protected ScrollerTouchHandler scrollerTouchHandler;
    /**
     * Ring index in mItemInfos of the slot holding the lowest page position of the window; -1
     * until the first populate.
     */
    protected int currentStartIndex = -1;
    /**
     * Applied to every added child in onChildAdd and re-applied to the container and its children
     * on theme updates.
     */
    private int mBgColor = android.graphics.Color.WHITE;
    /**
     * Separate from the scroller's own tracker; it is fed only on the full-image-page touch path
     * in init.
     */
    private FastVelocityTracker velocityTracker;

    /**
     * init builds the scroller and touch handlers; the adapter is attached separately with
     * setPageAdapter.
     */
    public PageContainer(Context context) {
        super(context);
        this.init();
    }

    /**
     * Called by the turn methods after the scroll has already been started, so a missing adapter
     * surfaces as an exception after the scroller has moved.
     */
    private void checkPageAdapter() {
        if (mAdapter == null) {
            throw new RuntimeException("pageAdapter null");
        }
    }

    /**
     * The container never starts a pinch itself.
     */
    @Override
    public boolean onScaleBegin(int x, int y) {
        return false;
    }

    /** The scroll offsets the zoom handler scales around: the container's own scroll. */
    @Override
    public int containerScrollX() {
        return getScrollX();
    }

    @Override
    public int containerScrollY() {
        return getScrollY();
    }

    /**
     * Returns false so a double tap is not consumed here.
     */
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    //region 布局

    @NonNull
    public Size getPageSizeWithoutMargin() {
        // Uses the last measured size, or, before the first measure (-1), the size given by the
        // helper for this view, minus the PageView content margins; for example, 1080 wide with 60
        // left and 60 right margins gives 960.
        int defaultPageWidth = mLastMeasuredWidth > -1 ? mLastMeasuredWidth : e_2.b(PageContainer.this);
        int defaultPageHeight = mLastMeasuredHeight > -1 ? mLastMeasuredHeight : e_2.a(PageContainer.this);
        int pageWidth = defaultPageWidth - PageView.getContentLeftMargin(this) - PageView.getContentRightMargin(this);
        int pageHeight = defaultPageHeight - PageView.getContentTopMargin(this) - PageView.getContentBottomMargin(this);
        return new Size(pageWidth, pageHeight);
    }

    /**
     * Orientation 1 is vertical; orientation 0 is horizontal, as the touch code reads X when
     * mOrientation is 0.
     */
    public boolean isVerticalScroll() {
        return mScroller.getOrientation() == 1;
    }

    /**
     * +1 after moving to a lower screen, -1 after moving to a higher one, 0 otherwise;
     * triggerPageViewCallback reads it to pick the page that left view and then resets it.
     */
    private int rollingTrend = 0;
    /**
     * Last page number for which the reading-duration timer was restarted; both populateInner
     * (first attached position) and osslog (destination screen) update it.
     */
    protected int mlogCurPage;

    @Override
    public void onScreenChanged(int fromScreen, int toScreen) {
        if (fromScreen > toScreen) {
            rollingTrend = 1;
        } else if (fromScreen < toScreen) {
            rollingTrend = -1;
        } else {
            rollingTrend = 0;
        }
    }

    @Override
    public void onScrollStart() {
        // Turning precache off first keeps the populate passes posted during this scroll from
        // building off-screen neighbours; the annotation and review overlays belong to the page
        // that is about to move.
        canPreCache = false;
        hideAnnotation();
        hideReviewContentView();
        if (mCallback != null) {
            mCallback.onScrollStart();
        }
    }

    @Override
    public void onScrollAtEnd() {
    }

    @Override
    public void onScrollChanged(int scrollX, int oldX, boolean userAction) {
        // Requires an adapter; with one page or none there is nothing to bring into view, so
        // populate is skipped but the callback still fires.
        if (getPageAdapter().getCount() > 1) {
            onScrollChangedInner(scrollX - oldX, userAction);
        }
        if (mCallback != null) {
            mCallback.onScrollChange(scrollX, oldX);
        }
    }

    @Override
    public void onFlingStart() {
    }

    @Override
    public void onFlingIntercepted() {
    }

    @Override
    public void onScrollFinish(final int dstScreen, final boolean usrAction) {
        // Precache is switched back on before the posted populate runs, so that pass may build the
        // neighbours; when the full-image page took over the gesture, this one finish skips
        // populate and clears the flag.
        canPreCache = true;
        triggerPageViewCallback(dstScreen);
        osslog(dstScreen);
        if (pageViewIntercept) {
            pageViewIntercept = false;
        } else {
            onScrollFinishedInner(usrAction);
        }
        if (mCallback != null) {
            mCallback.onScrollFinish();
        }
    }

    /**
     * Posted so populate runs after the scroller callback returns; isScrollFinished true makes
     * doAfterPopulate report page info to the adapter, and any data-set request held back during
     * the scroll is delivered afterwards.
     */
    protected void onScrollFinishedInner(final boolean userAction) {
        post(new Runnable() {

            @Override
            public void run() {
                populate(userAction,true,0);
                requestDataSetChange();
            }
        });
    }

    /**
     * Posted populate during a scroll; with isScrollFinished false the adapter only gets page info
     * if the pass created new views.
     */
    protected void onScrollChangedInner(int deltaV, final boolean userAction) {
        post(new Runnable() {

            @Override
            public void run() {
                populate(userAction,false,0);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In story-detail mode with exactly one child, the container is measured exactly to that
        // page's content height so it wraps the single page; for example, a spec height of 2000
        // and a page height of 1200 give a measured height of 1200.
        if (mForStoryDetail) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (getPageCount() == 1) {
                //只有一页，且高度计算出来了，那么用页面高度作为测量高度
                if (getChildAt(0) instanceof PageView) {
                    Page page = ((PageView) (getChildAt(0))).getPage();
                    if (page.getHeight() > 0) {
                        height = page.getHeight();
                    }
                } else if (getChildAt(0) instanceof StoryPayPageView) {
                    StoryPayPageView storyPayPageView = ((StoryPayPageView) (getChildAt(0)));
                    if (storyPayPageView.getTextHeight() > 0) {
                        height = storyPayPageView.getTextHeight();
                    }
                }
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // The recorded size feeds getPageSizeWithoutMargin before the view has a real layout
            // size.
            mLastMeasuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            mLastMeasuredHeight = height;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            mLastMeasuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            mLastMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
    }

    /**
     * Set by onSizeChanged and consumed by onLayout, so the scroller's screen size is updated once
     * per size change.
     */
    private boolean needSetScreenSize = true;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        needSetScreenSize = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Skips the whole pass while the current page is pinch-scaling, so children are not moved
        // under the zoom; RelativeLayout does not place the children, populate does.
        if (isCurrentPageScaling()) {
            return;
        }
        if (needSetScreenSize) {
            mScroller.setScreenSize(r - l, b - t);
            needSetScreenSize = false;
        }
        populate(false,false,0);
    }

    /**
     * An item counts as in view when its leading edge or its trailing edge (start plus visible
     * length) lies in [left, right); with visible length 1000 and window [1500, 2500), an item at
     * 1000 ends at 2000 and is in view, while one at 2500 is not.
     */
    protected boolean pageInView(ItemInfo item, int dstScreeLeft, int dstScreeRight) {
        if (item == null) {
            return false;
        }
        boolean result = false;
        int itemLeft = item.startOffset;
        int itemRight = itemLeft + getVisibleLength();
        // A negative start never counts as in view.
        if (item.startOffset < 0) {
            return false;
        }
        if (dstScreeLeft <= itemLeft && itemLeft < dstScreeRight) {
            return true;
        }
        if (dstScreeLeft < itemRight && itemRight <= dstScreeRight) {
            return true;
        }
        return result;
    }

    protected void refreshLayout(ItemInfo item, boolean forceRequestLayout){
        // Only touches a view that already has a non-zero size; when forceRequestLayout is true
        // the view must also have a pending layout request, otherwise it is re-laid out
        // regardless.
        if(item != null && item.view != null && (!forceRequestLayout || item.view.isLayoutRequested()) && item.view.getWidth() != 0 && item.view.getHeight() != 0){
            // 对于长宽已经有值得view，我们可以直接调用其layout来刷新
            item.view.measure(item.view.getWidth()| MeasureSpec.EXACTLY, item.view.getHeight() |MeasureSpec.EXACTLY);
            // Children sit along the main axis at startOffset: the left edge when horizontal, the
            // top edge when vertical.
            int l = isVerticalScroll() ? 0 : item.startOffset ;
            int t = isVerticalScroll() ? item.startOffset : 0;
            int r = isVerticalScroll() ?  item.view.getMeasuredWidth() : (item.startOffset+item.view.getMeasuredWidth());
            int b = isVerticalScroll() ? (item.startOffset+item.view.getMeasuredHeight()) : item.view.getMeasuredHeight();
            item.view.layout(l, t, r, b);
        }
    }

    protected int computeChildViewHeight(View child){
        // When the helper check passes, the API level is 26 or higher and a stored page height is
        // set, a child's height is that stored height plus the top and bottom margins; otherwise
        // the child gets the container's height.
        if (c_2.a() && Build.VERSION.SDK_INT >= 26 && ReaderSQLiteStorage.Companion.sharedInstance().getSetting().getPageHeight() > 0) {
            int computeChildViewHeight = ReaderSQLiteStorage.Companion.sharedInstance().getSetting().getPageHeight() + PageView.getContentTopMargin(PageContainer.this) + PageView.getContentBottomMargin(PageContainer.this);
            return computeChildViewHeight;
        }
        return getHeight();// 测量值直接设置为PageContainer的高度
    }

    protected int computeChildViewWidth(View child){
        // Clamped so a zero-size container never produces a negative measure spec.
        return Math.max(getWidth(), 0);// 测量值直接设置为PageContainer的宽度
    }

    /**
     * Inserts the view at child index pageIndex, which is the number of views already counted in
     * this populate pass, so attached children follow page order; it then measures and places the
     * view along the main axis.
     */
    private void measureAndLayoutChildren(ItemInfo item, int pageIndex) {
        int childViewHeight = computeChildViewHeight(item.view);
        int childViewWidth = computeChildViewWidth(item.view);
        int hms = MeasureSpec.makeMeasureSpec(childViewHeight, MeasureSpec.EXACTLY);
        if (isVerticalScroll()) {
            // In vertical mode a HeightWrapContentPageView gets AT_MOST instead of EXACTLY, so it
            // can be shorter than a full page and its bottom follows its measured height.
            if (item.view instanceof HeightWrapContentPageView) {
                hms = MeasureSpec.makeMeasureSpec(childViewHeight, MeasureSpec.AT_MOST);
            }
        }
        this.addView(item.view, pageIndex, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onChildAdd(item.view);
        item.view.measure(childViewWidth | MeasureSpec.EXACTLY, hms);
        // Horizontal example: startOffset 2160 and width 1080 place the child at left 2160, right
        // 3240.
        int l = isVerticalScroll() ? 0 : item.startOffset ;
        int t = isVerticalScroll() ? item.startOffset : 0;
        int r = isVerticalScroll() ? childViewWidth : (item.startOffset+childViewWidth);
        int b = isVerticalScroll() ? (item.startOffset+item.view.getMeasuredHeight()) : item.view.getMeasuredHeight();
        item.view.layout(l, t, r, b);
    }


    /**
     * Every page view gets the container background and, if one is set, the action handler;
     * setReaderActionHandler covers children that were attached before the handler was set.
     */
    protected void onChildAdd(View view) {
        view.setBackgroundColor(mBgColor);
        if (mActionHandler != null && view instanceof PageViewInf) {
            ((PageViewInf) view).setActionHandler(mActionHandler);
        }
    }

    /**
     * Hook for subclasses, called after a view has gone to the recycle bin.
     */
    protected void onChildRemoved(View pageView) {
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Any non-null params are accepted (see checkLayoutParams); only null is replaced by
        // generated params.
        if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }
        // During populate, addViewInLayout with preventRequestLayout true keeps adding children
        // from scheduling another layout of the container.
        if (mInLayout) {
            addViewInLayout(child, index, params, true);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p != null;
    }

    @Override
    public void removeView(View view) {
        if (mInLayout) {
            int indexOfChild = indexOfChild(view);
            if(indexOfChild >= 0){
                detachViewFromParent(indexOfChild);
            }
        } else {
            super.removeView(view);
        }
    }

    //endregion

    protected int getVisibleLength() {
        // Main-axis size of the container, used as the stride between page offsets.
        return isVerticalScroll() ? getHeight() : getWidth();
    }

    /**
     * Matches the exact class only, so a subclass of type returns null; the index comes from the
     * current screen minus mFirstItemPosition, and an index outside the children gives null.
     */
    public <T extends View> T getCurrentPageView(Class<T> type) {
        View view = getChildAt(mScroller.getCurrentScreen() - mFirstItemPosition);
        if (view != null && view.getClass() == type) {
            return type.cast(view);
        }
        return null;
    }

    @Nullable
    public PageView getCurrentPageView() {
        return getCurrentPageView(PageView.class);
    }

    @Override
    public ScreenScroller getScreenScroller() {
        return mScroller;
    }

    /**
     * Always passes userTouch true; going past the last page is rejected by turnToPage.
     */
    public void turnToNext(boolean isImmediately) {
        turnToPage(mScroller.getCurrentScreen() + 1, true, isImmediately);
    }

    public void turnToPrevious() {
        turnToPrevious(true);
    }

    public void turnToPrevious(boolean isImmediately) {
        turnToPage(mScroller.getCurrentScreen() - 1, true, isImmediately);
    }

    /**
     * @param isImmediately 是否立即翻页
     */
    public boolean turnToPage(int pageIndex, boolean userTouch, boolean isImmediately) {
        // Out-of-range targets return false and leave everything unchanged.
        if (pageIndex < 0 || pageIndex >= mPageCount) {
            return false;
        }
        // The immediate path jumps with gotoScreen; the animated path starts turnToScreen and then
        // repopulates around the target at once, through mDstScreenForLayout, so its views exist
        // while the animation runs.
        if (isImmediately) {
            mScroller.gotoScreen(pageIndex, CURRENT_PAGE, false, userTouch);
        } else {
            mScroller.turnToScreen(pageIndex, userTouch);
            dataSetInvalidated(userTouch, pageIndex);
        }
        checkPageAdapter();
        return true;
    }

    public boolean turnToPageAtOffset(int screen, int screenOffset, boolean userTouch,boolean isAnimateScroll){
        // Horizontal mode delegates to turnToPage, with isAnimateScroll used as its isImmediately
        // argument; only vertical mode records the target offset.
        if (!isVerticalScroll()) {
            return turnToPage(screen, userTouch, isAnimateScroll);
        }
        if (screen < 0 || screen >= mPageCount) {
            return false;
        }
        mDstScreenForLayout = screen;
        mScroller.turnToScreen(screen, userTouch);
        mDstScreenOffsetForLayout = screenOffset;
        dataSetInvalidated(userTouch, screen);
        checkPageAdapter();
        return true;
    }

    public void setForStoryDetail(boolean forStoryDetail) {
        mForStoryDetail = forStoryDetail;
    }

    public boolean isForStoryDetail() {
        return mForStoryDetail;
    }

    /**
     * Unlike getCurrentPageView this uses instanceof, so PageView subclasses are returned too.
     */
    @Nullable
    public PageView getNextPageView() {
        View view = getChildAt(mScroller.getCurrentScreen() - mFirstItemPosition + 1);
        if (view instanceof PageView) {
            return (PageView) view;
        }
        return null;
    }

    @Nullable
    public PageView getLastPageView() {
        View view = getChildAt(mScroller.getCurrentScreen() - mFirstItemPosition - 1);
        if (view instanceof PageView) {
            return (PageView) view;
        }
        return null;
    }

    public PageAdapter getPageAdapter() {
        return mAdapter;
    }

    public void setPageAdapter(PageAdapter adapter) {
        // The observer is created once and then moved from adapter to adapter; the new adapter
        // must be non-null, and dataSetChanged(CURRENT_PAGE) rebuilds the window for it.
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mDataSetObserver == null) {
            mDataSetObserver = new PageAdapter.DataSetObserver() {

                @Override
                public void onChanged(int count, int dstScreen) {
                    PageContainer.this.dataSetChanged(dstScreen);
                }

                @Override
                public void onInvalidated() {
                    if (mInLayout) {
                        // 布局过程中延后执行
                        if (mPendingPopulateAction == null) {
                            mPendingPopulateAction = new Runnable() {

                                @Override
                                public void run() {
                                    // Cleared before running so an invalidation arriving during
                                    // this run can queue a fresh post.
                                    mPendingPopulateAction = null;
                                    PageContainer.this.dataSetInvalidated(false, CURRENT_PAGE);
                                }
                            };
                            PageContainer.this.post(mPendingPopulateAction);
                        }
                    } else {
                        PageContainer.this.dataSetInvalidated(false, CURRENT_PAGE);
                    }
                }
            };
        }
        mAdapter.registerDataSetObserver(mDataSetObserver);
        mAdapter.setSelection(mSelection);
        dataSetChanged(CURRENT_PAGE);
    }

    protected void dataSetChanged(int dstScreen) {
        // Pinch scaling is enabled only for EPub comic books; this reads mActionHandler, so the
        // action handler must be set before a data change arrives.
        scaleTouchHandler.setEnableScale(isEPubComic());
        // While a scroll animation runs, the change is dropped here without updating the count.
        if (isScrolling()) {
            return;
        }
        mPageCount = mAdapter.getCount();
        mScroller.setScreenCount(mPageCount);
        mDataChanged = true;
        // A virtual view page id is first mapped to a real page index through the adapter cursor.
        if (VirtualPage.isVirtualViewPage(dstScreen)) {
            dstScreen = VirtualPage.view2real(mAdapter.getCursor(), dstScreen);
        }
        mDstScreenForLayout = dstScreen;
        // A concrete target moves the scroller without animation before populate builds the window
        // around it.
        if (dstScreen != CURRENT_PAGE) {
            mScroller.setCurrentScreen(dstScreen, false);
        }
        populate(false, false, 0);
        requestLayout();
    }

    /**
     * Unlike dataSetChanged, this leaves the page count as it is and only forces every slot to
     * refetch its view around dstScreen.
     */
    protected void dataSetInvalidated(boolean userTouch, int dstScreen) {
        mDataInvalidated = true;
        mDstScreenForLayout = dstScreen;
        populate(userTouch, false, 0);
        invalidate();
    }

    public int getCurrentScreen() {
        return mScroller.getCurrentScreen();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void drawScreen(Canvas canvas, int screen) {
        drawScreen(canvas, screen, 1);
    }

    @Override
    public void drawScreen(Canvas canvas, int screen, int state) {
        if (screen >= mPageCount || screen < 0 || getChildAt(screen - mFirstItemPosition) == null) {
            return;
        }
        long drawingTime = getDrawingTime();
        View view = getChildAt(screen - mFirstItemPosition);
        if (view != null && view.getVisibility() == View.VISIBLE) {
            final int restoreCount = canvas.save();
            canvas.translate(-view.getLeft(), -view.getTop());
            drawChild(canvas, view, drawingTime);
            canvas.restoreToCount(restoreCount);
        }
    }

    @Override
    public Bitmap getChildCache(int index) {
        if (index >= mPageCount || index < 0) {
            return null;
        }
        View view = getChildAt(index - mFirstItemPosition);
        if (view != null) {
            return view.getDrawingCache();
        } else {
            return null;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        int width = getWidth();
        int height = getHeight();
        int paddingStart = getScrollX();
        canvas.clipRect(paddingStart, 0, paddingStart + width, height);
        if (mScroller != null) {
            if (!mScroller.isFinished()) {
                mScroller.onDraw(canvas);
            } else {
                long drawingTime = getDrawingTime();
                View view = getChildAt(mScroller.getCurrentScreen() - mFirstItemPosition);
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    drawChild(canvas, view, drawingTime);
                }
            }
        }
        canvas.restore();
        // Selection handles are drawn after the restore, so the page clip does not apply to them.
        mSelection.draw(canvas);
    }

    @Override
    public boolean interceptTouch(MotionEvent event) {
        return mTouchHandler.interceptTouch(event);
    }

    @Override
    public boolean onLogicTouchEvent(MotionEvent event) {
        return mTouchHandler.onLogicTouchEvent(event);
    }

    @Override
    public void cancel() {
        mTouchHandler.cancel();
    }

    /**
     * The scroller must exist before initGesture, because Selection is built with
     * isVerticalScroll(), which reads the scroller's orientation.
     */
    protected void init() {
        velocityTracker = new FastVelocityTracker();
        mLayoutManager = new HorizontalPageLayoutManager(this);
        // For full-image pages that can still scroll their own content, this override gives the
        // drag to the page instead of turning to the neighbouring page.
        mScroller = new PageScroller(getContext(), this) {
            private int mLastAction = -1;

            @Override
            public boolean onTouchEvent(MotionEvent event, int action) {
                // 全图页面可在页内滚动时，先交给页面自身处理
                if ((isFullImgPage(getCurrentPageView())) && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)) {
                    // p is the touch coordinate on the main axis; deltaP is positive when the
                    // finger has moved toward lower coordinates since the scroller's last touch.
                    int p = (int) (mOrientation == 0 ? event.getX() : event.getY());
                    final int deltaP = mLastTouchP - p;
                    velocityTracker.addMovement(event);
                    ItemInfo curItem = null;
                    switch (action) {
                        case MotionEvent.ACTION_MOVE:
                            if (mState == 2) {
                                int oldScrollStart = PageContainer.this.mScroller.getScroll();
                                if (currentIndex > -1) {
                                    curItem = mItemInfos[currentIndex];
                                }
                                if (curItem != null) {
                                    View curView = curItem.view;
                                    final int curStart = curItem.startOffset;
                                    // Moving the scroll past the current page's start toward the
                                    // next page while the page can still scroll right: the scroll
                                    // is snapped back to curStart, the pager gesture is cancelled,
                                    // and the page gets a synthetic DOWN followed by this event so
                                    // it scrolls itself.
                                    if (oldScrollStart+deltaP > curStart) {
                                        if (curView instanceof PageView) {
                                            PageView curPageView = (PageView) curView;
                                            if (curPageView.canScrollRight()) {
                                                int delta =  curStart - oldScrollStart;
                                                onScroll((int) (delta * 1.0f));
                                                pageViewIntercept = true;
                                                scrollerTouchHandler.cancel();
                                                mVelocityTracker.clear();
                                                // The synthetic DOWN sits deltaP minus delta away
                                                // from the current point, so the page sees the
                                                // finger's movement; for example, scroll 1080,
                                                // curStart 1080 and deltaP 20 give delta 0 and a
                                                // DOWN at x + 20.
                                                MotionEvent ev = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_DOWN, event.getX() + (deltaP - delta), event.getY(), event.getMetaState());
                                                curPageView.dispatchTouchEvent(ev);
                                                curPageView.dispatchTouchEvent(event);
                                                return true;
                                            }

                                        }
                                    }
                                    // Mirror of the case above for dragging back toward the
                                    // previous page while the page can still scroll left.
                                    if (oldScrollStart+deltaP < curStart) {
                                        if (curView instanceof PageView) {
                                            PageView curPageView = (PageView) curView;
                                            if (curPageView.canScrollLeft()) {
                                                int delta =  curStart - oldScrollStart;
                                                onScroll((int) (delta * 1.0f));
                                                pageViewIntercept = true;
                                                scrollerTouchHandler.cancel();
                                                mVelocityTracker.clear();
                                                MotionEvent ev = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_DOWN, event.getX() + (deltaP - delta), event.getY(), event.getMetaState());
                                                curPageView.dispatchTouchEvent(ev);
                                                curPageView.dispatchTouchEvent(event);
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // Velocity in pixels per second, capped at the scroller's maximum
                            // fling velocity, taken on the main axis.
                            velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                            int velocityX = (int) velocityTracker.getXVelocity();
                            int velocityY = (int) velocityTracker.getYVelocity();
                            final int velocity = mOrientation == 0 ? velocityX : velocityY;
                            velocityTracker.clear();
                            if (mState == 2) {
                                if (!mEffector.autoScrollToEdgeByDir()) {
                                    // A fast fling toward the previous page (positive velocity,
                                    // finger at or beyond the down point) on a page that can still
                                    // scroll left settles back on the current page at the minimum
                                    // fling velocity and marks the gesture as taken by the page;
                                    // the next branch mirrors this for the other direction.
                                    if (velocity > mMinFlingVelocity && mTouchDownP <= p) {
                                        if (currentIndex > -1) {
                                            curItem = mItemInfos[currentIndex];
                                        }
                                        if (curItem != null) {
                                            View curView = curItem.view;
                                            if (curView instanceof PageView) {
                                                PageView curPageView = (PageView) curView;
                                                // 当前页还能向左滚动时，以最小的Fling速度滚回当前页
                                                if (curPageView.canScrollLeft()) {
                                                    mFlingVelocity = mMinFlingVelocity;
                                                    flingToScreen(curItem.position, mScrollingDuration);
                                                    mVelocityTracker.clear();
                                                    pageViewIntercept = true;
                                                    scrollerTouchHandler.cancel();
                                                    return true;
                                                }
                                            }
                                        }
                                    } else if (velocity < -mMinFlingVelocity && mTouchDownP >= p) {
                                        if (currentIndex > -1) {
                                            curItem = mItemInfos[currentIndex];
                                        }
                                        if (curItem != null) {
                                            View curView = curItem.view;
                                            if (curView instanceof PageView) {
                                                PageView curPageView = (PageView) curView;
                                                // 当前页还能向右滚动时，以最小的Fling速度滚回当前页
                                                if (curPageView.canScrollRight()) {
                                                    mFlingVelocity = -mMinFlingVelocity;
                                                    flingToScreen(curItem.position, mScrollingDuration);
                                                    mVelocityTracker.clear();
                                                    pageViewIntercept = true;
                                                    scrollerTouchHandler.cancel();
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
                if ((mLastAction == MotionEvent.ACTION_CANCEL || mLastAction == MotionEvent.ACTION_UP) && action == MotionEvent.ACTION_MOVE) {
                    // cancel 或者 up 之后的 move 直接忽略
                    return false;
                }
                mLastAction = action;
                // MOVE 事件不交给父类处理
                if (action == MotionEvent.ACTION_MOVE) {
                    return false;
                }
                return super.onTouchEvent(event, action);
            }
        };
        SubScreenEffector subScreenEffector = new SubScreenEffector(mScroller);
        mScroller.setDuration(NORMAL_SCROLL_DURATION);
        mScroller.setPadding(0.5f);
        subScreenEffector.setEffoctor(null);
        // getChildCache reads each child's drawing cache, which this enables.
        this.setChildrenDrawnWithCacheEnabled(true);
        initGesture();
    }

    /**
     * populate's layout pass is skipped while this is true.
     */
    private boolean isCurrentPageScaling() {
        PageView pageView = getCurrentPageView();
        return pageView != null && pageView.isScaling();
    }

    private boolean isFullImgPage(PageView pageView) {
        return pageView != null && pageView.isFullPageBitmapView();
    }

    protected void initGesture() {
        TouchHandler tmpTouchHandler;
        ReaderGestureDetector readerGestureDetector = new ReaderGestureDetector(getContext(), TAG);
        // Taps only turn pages outside story-detail mode, with the action bar hidden and no
        // selection popup showing.
        readerGestureDetector.setReaderGesture(new ReaderGestureDetector.ReaderGesture() {

            @Override
            public boolean onClick(MotionEvent ev) {
                if (!mForStoryDetail && mActionHandler != null && !mActionHandler.isActionBarShow() && mSelection != null && !mSelection.hasShowPopupWindow()) {
                    int screenX, screenY;
                    screenX = (int) ev.getX();
                    screenY = (int) ev.getY();
                    int width = getWidth();
                    // The bottom band is the height given by the helper for 80, measured up from
                    // the container's bottom edge.
                    int height = getHeight() - e_2.a(getContext(), 80);
                    // 左侧区域或底部左半区域：上一页
                    if (screenX < width / 4 || (screenY > height && screenX < width / 2)) {
                        mActionHandler.hideActionBar();
                        if (isVerticalScroll()) {
                            int smoothScrollLen = getHeight() >> 1;
                            PageContainer.this.smoothScrollBy(-smoothScrollLen, true);
                            return true;
                        }
                        return turnToPage(mScroller.getCurrentScreen() - 1, true, false);
                    }
                    // 右侧区域或底部其余区域：下一页
                    if (screenX > getWidth() * 3 / 4 || (screenY > height && screenY > width / 2)) {
                        mActionHandler.hideActionBar();
                        if (isVerticalScroll()) {
                            int smoothScrollLen = getHeight() >> 1;
                            PageContainer.this.smoothScrollBy(smoothScrollLen, true);
                            return true;
                        }
                        return turnToPage(mScroller.getCurrentScreen() + 1, true, false);
                    }
                }
                return false;
            }
        });
        scaleTouchHandler = new ReaderScaleTouchHandler(getContext(), this);
        scrollerTouchHandler = new ScrollerTouchHandler();
        mSelection = new Selection(getContext(), isVerticalScroll());
        mSelection.setSelectionListener(this);
        mTouchHandler = tmpTouchHandler = new TouchHandler();
        // Candidates, in listed order: child views (full-screen state only), pinch scale, pager
        // scroll, text selection, and the tap zones.
        tmpTouchHandler.setCandidates(new TouchInterface[]{
                new ChildTouchHandler(this),
                scaleTouchHandler,
                scrollerTouchHandler,
                mSelection,
                readerGestureDetector
        });
    }

    /**
     * Only vertical mode scrolls; in horizontal mode the call does nothing.
     */
    public void smoothScrollBy(int dx, boolean entrelac) {
        if (isVerticalScroll()) {
            mScroller.smoothScrollBy(dx, entrelac);
        }
    }

    @Override
    public boolean superDispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The parent may not intercept while a selection exists, or on a DOWN in full-screen state
        // outside story detail; every event then goes to the touch handler and is reported as
        // consumed.
        if (mSelection.hasSelection() ||(event.getAction() == MotionEvent.ACTION_DOWN && (ReaderActionFrame.Companion.isFullScreenState()) && !mForStoryDetail)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        onLogicTouchEvent(event);
        mTouchHandler.dump("touch","END PageContainer#dispatchTouchEvent");
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = interceptTouch(event);
        mTouchHandler.dump("touch",String.format("PageContainer#onInterceptTouchEvent intercepted[%b]", intercept));
        return intercept;
    }

    public void screenChange() {
        // After all views are removed, each slot still hands its view to the recycle bin and drops
        // it, so the next populate builds fresh views for those slots.
        removeAllViews();
        for (int i = 0; i < pageCount(); i++) {
            removePageView(mItemInfos[i]);
        }
    }

    public void invalidateChildren() {
        for (int i = 0; i < pageCount(); i++) {
            ItemInfo curItemInfo = mItemInfos[i];
            if (curItemInfo != null) {
                View curView = curItemInfo.view;
                if (curView != null) {
                    curView.invalidate();
                }
            }
        }
        invalidate();
    }

    public View getViewAtY(int y) {
        // y is in container coordinates and is shifted by scrollY into child coordinates; the
        // first child whose top-to-bottom span covers it is returned.
        y += getScrollY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() <= y && child.getBottom() > y) {
                return child;
            }
        }
        return null;
    }

    public boolean isScrolling() {
        return !mScroller.isFinished();
    }

    @Override
    public boolean isInLayout() {
        return mInLayout;
    }

    @Override
    public void requestLayout() {
        // Keeps child add, measure and layout during populate from scheduling another layout of
        // the container.
        if (mInLayout) {
            return;
        }
        super.requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        // 回收所有子view
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof PageViewInf) {
                ((PageViewInf) view).recycle();
            }
        }
        mRecycle.destroy();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSelectionCancel() {
        mActionHandler.onSelectCancel();
    }

    @Override
    public void onSelectionEnd() {
        mActionHandler.onSelectEnd();
    }

    @Override
    public void onSelectionStart() {
        hideReviewContentView();
        mActionHandler.onSelectStart();
    }

    @Override
    public void onLongClickFullImage(Bitmap bitmap) {
        mActionHandler.onLongClickFullImage(bitmap);
    }

    @Override
    public void updateTheme(int theme) {
        PaintManager.INSTANCE.getReviewInduceBgPaint().setColor(ThemeManager.getInstance().getColorInTheme(theme, 17));
        PaintManager.INSTANCE.getReviewInduceTextPaint().setColor(ThemeManager.getInstance().getColorInTheme(theme, 1));
        int emphasisColorId = theme == R.xml.reader_black ? com.tencent.calvaza.ui.R.color.config_color_reader_emphasis_on_black : com.tencent.calvaza.ui.R.color.config_color_reader_emphasis;
        int emphasisUnderLineColor = a.a(getContext(), emphasisColorId);
        PaintManager.INSTANCE.getEmphasisUnderlinePaint().setColor(emphasisUnderLineColor);

        p.b(this, mBgColor);
        for (int i = 0; i < getChildCount(); i++) {
            p.b(getChildAt(i), mBgColor);
        }
    }

    @Override
    public int getThemeViewId() {
        return com.tencent.calvaza.ui.R.id.reader_empty_theme;
    }

    @Override
    public int interceptTheme(int theme) {
        return theme;
    }

    public PageLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    /**
     * Requires mActionHandler to be set.
     */
    protected boolean isEPubComic() {
        return BookHelper.INSTANCE.isEPubComic(mActionHandler.getBook());
    }

    protected void requestDataSetChange() {
        requestDataSetChange(mOnRequestDataSetChanged);
    }

    /**
     * The listener is stored and delivered with the first visible page only when no scroll is
     * running, then cleared; during a scroll it waits until onScrollFinishedInner calls the
     * no-argument version, and a newer listener replaces a pending one.
     */
    public void requestDataSetChange(OnRequestDataSetChanged onRequestDataSetChanged) {
        mOnRequestDataSetChanged = onRequestDataSetChanged;
        // 滚动结束后才通知使用者
        if (!isScrolling()) {
            if (mOnRequestDataSetChanged != null) {
                final int pageVisible = getLayoutManager().findFirstVisiblePageInfo().getPage();
                mOnRequestDataSetChanged.onRequestDataSetChanged(pageVisible);
                mOnRequestDataSetChanged = null;
            }
        }
    }

    private OnRequestDataSetChanged mOnRequestDataSetChanged;

    public interface OnRequestDataSetChanged {
        void onRequestDataSetChanged(int newViewPosition);
    }

    //region 划线相关

    public Selection getSelection() {
        return mSelection;
    }

    public ContentSegment getSegmenter() {
        return mSelection.getSegmenter();
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void dismissPopUpWindow() {
        mSelection.clear();
    }

    public boolean hasShownPopUpWindow() {
        return mSelection.hasShowPopupWindow();
    }
    //endregion

    public Pair<Integer, Integer> getFirstItemInfo() {
        ItemInfo curItem = null;
        if (currentStartIndex > -1) {
            curItem = mItemInfos[currentStartIndex];
        }
        if (curItem == null) {
            return null;
        }
        int scroll = mScroller.getScroll();
        int padding = getScrollY();
        return new Pair<Integer, Integer>(curItem.position, mScroller.getScroll() - curItem.startOffset);
    }

    /**
     * Receives scroll start, change and finish from the scroller callbacks and the end of each
     * populate pass that found the current page.
     */
    public interface Callback {
        void onScrollStart();

        void onScrollChange(int scrollx, int oldx);

        void onScrollFinish();

        void onPopulateFinish();
    }

    public void setCurrentPageBookmark(boolean addOrRemoveBookmark, boolean animation) {
        getLayoutManager().setCurrentPageBookmark(addOrRemoveBookmark, animation);
    }


    public boolean isCurrentPageBookmark() {
        return getLayoutManager().isCurrentPageBookmark();
    }

    public boolean isCurrentPageSupportBookmark() {
        return getLayoutManager().isCurrentPageSupportBookmark();
    }

    public boolean isLastPage() {
        return mScroller.getCurrentScreen() == mPageCount - 1;
    }

    /**
     * Visible height of the view inside the window from scrollY to scrollY plus the container
     * height.
     */
    public int getChildVisibleLength(View view) {
        return VerticalPageLayoutManagerKt.getVisibleHeight(view, getScrollY(), getScrollY() + getHeight());
    }

    @Override
    public int scrollXBy(int dx) {
        return scrollOnMainAxis(dx);
    }

    @Override
    public int scrollYBy(int dy) {
        return 0;
    }

    public void reDrawChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PageView) {
                ((PageView) child).reDraw();
            }
        }
    }

    /**
     * Clamps the new scroll to [min, max] and returns the requested dx, not the amount applied;
     * for example, scroll 2100, max 2160 and dx 100 scroll by 60 and return 100, while a request
     * pointing past a limit already reached returns 0.
     */
    protected int scrollOnMainAxis(int dx) {
        PageScroller pageSroller = (PageScroller) this.getScreenScroller();
        int scroll = pageSroller.getScroll();
        int maxP = pageSroller.getMaxScroll();
        int minP = pageSroller.getMinScroll();
        if ((dx > 0 && scroll >= maxP) || (dx < 0 && scroll <= minP)) {
            return 0;
        }
        int newScroll = scroll + dx;
        if (newScroll < minP) {
            newScroll = minP;
        } else if (newScroll > maxP) {
            newScroll = maxP;
        }
        pageSroller.scrollBy(newScroll - scroll);
        return dx;
    }

    /**
     * Views attached later get the handler through onChildAdd.
     */
    public void setReaderActionHandler(PageViewActionDelegate actionHandler) {
        mActionHandler = actionHandler;
        mSelection.setReaderActionHandler(actionHandler);
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof PageViewInf) {
                ((PageViewInf) view).setActionHandler(actionHandler);
            }
        }
    }

    public boolean isShowingUnderlineActionView() {
        return getCurrentPageView() != null && getCurrentPageView().isShowingActionView();
    }

    public void hideUnderlineActionView() {
        PageView pageView = getCurrentPageView();
        if (pageView != null) {
            pageView.hideActionView();
        }
    }


    public void hideReviewContentView() {
        PageView pageView = getCurrentPageView();
        if (pageView != null) {
            pageView.hideReviewInduce();
        }
    }

    public void refreshReviewContentView() {
        PageView pageView = getCurrentPageView();
        if (pageView != null) {
            pageView.refreshReviewInduce();
        }
    }

    public void hideCurrentPageBookmark(boolean isShowAnimaion) {
        getLayoutManager().hideCurrentPageBookmark(isShowAnimaion);
    }

    /**
     * True only when a current page exists and it reports that it hid an annotation.
     */
    public boolean hideAnnotation() {
        PageView pageView = getCurrentPageView();
        return pageView != null && pageView.hideAnnotation();
    }


    /**
     * Matches the page number stored in each view's Page, not the ring slot position.
     */
    public PageView getPageViewByPage(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof PageView) {
                PageView pageView = (PageView) view;
                if (pageView.getPage() != null && pageView.getPage().getPage() == position) {
                    return pageView;
                }
            }
        }
        return null;
    }

    /**
     * A disabled ScrollerTouchHandler stops intercepting and cancels any scroller gesture; zoom
     * state changes drive this.
     */
    public void setDisableScroll(boolean disableScroll) {
        if (scrollerTouchHandler != null) {
            scrollerTouchHandler.setDisableScroll(disableScroll);
        }
    }

    public PageView getPageForWritingReview() {
        return getCurrentPageView();
    }

    /**
     * Stops appear and disappear callbacks from firing again for the same destination screen.
     */
    private int lastTriggerCallbackIndex = -1;

    public ReviewNote getReviewNote() {
        return mReviewNote;
    }

    public void setReviewNote(ReviewNote review) {
        mReviewNote = review;
    }


    //region Touch
    public static class ChildTouchHandler implements TouchInterface {
        private TouchInterface mRealHandler;

        public ChildTouchHandler(ViewGroup container) {
            mRealHandler = new TouchHandler.WrapChildrenView(container);
        }

        @Override
        public boolean interceptTouch(MotionEvent event) {
            // 非全屏状态不处理
            return ReaderActionFrame.Companion.isFullScreenState() && mRealHandler.interceptTouch(event);
        }

        @Override
        public boolean onLogicTouchEvent(MotionEvent event) {
            // 非全屏状态不处理
            return ReaderActionFrame.Companion.isFullScreenState() && mRealHandler.onLogicTouchEvent(event);
        }

        @Override
        public void cancel() {
            mRealHandler.cancel();
        }
    }

    /**
     * Decides when the pager scroller gets touch events and sends it one synthetic CANCEL per
     * gesture when the gesture is handed elsewhere.
     */
    private class ScrollerTouchHandler implements TouchInterface {
        /**
         * Width of the right-edge strip where a leftward swipe with the action bar shown is left
         * for the catalog instead of the pager.
         */
        private final int mEdgeSlop;
        private float mInitialMotionX;
        private float mInitialMotionY;

        /**
         * Squared so distances can be compared without a square root; a slop of 8 gives 64.
         */
        private final float mTouchSlopSquare;

        // 该事件有没有被取消
        private boolean mCancel = false;


        /**
         * Once the slop is passed, the catalog check is not repeated for the rest of the gesture.
         */
        private boolean mPassedTouchSlop;
        private boolean disableScroll = false;
        private int pointId = 0;

        public ScrollerTouchHandler() {
            mInitialMotionX = mInitialMotionY = 0;
            mPassedTouchSlop = false;
            mEdgeSlop = CatalogContainer.Companion.getCatalogEdgeSlop(getContext());
            final ViewConfiguration configuration = ViewConfiguration.get(PageContainer.this.getContext());
            mTouchSlopSquare = configuration.getScaledTouchSlop() * configuration.getScaledTouchSlop();
        }

        public void setDisableScroll(boolean disableScroll) {
            this.disableScroll = disableScroll;
        }


        @Override
        public boolean interceptTouch(MotionEvent event) {

            final int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mInitialMotionX = event.getX();
                    mInitialMotionY = event.getY();
                    mPassedTouchSlop = false;
                    mCancel = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!mPassedTouchSlop) {
                        final float x = event.getX();
                        final float y = event.getY();

                        final float dx = x - mInitialMotionX;
                        final float dy = y - mInitialMotionY;

                        // With slop 8, a move of dx 6 and dy 6 gives 72, which is at least 64, so
                        // the slop is passed.
                        mPassedTouchSlop = dx * dx + dy * dy >= mTouchSlopSquare;

                        if (mPassedTouchSlop && isScrollCatalogOpen(dx, dy)) {
                            cancel();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // 结束某一个事件流后，修改取消标记
                    mPassedTouchSlop = false;
                    mCancel = false;
                    break;
            }

            return mForStoryDetail || disableScroll || mScroller.isFinished() || mCancel ? false : true;
        }

        /**
         * True for a mostly horizontal leftward drag that began within mEdgeSlop of the right edge
         * while the action bar is showing; with width 1080 and edge slop 40 the start x must
         * exceed 1040.
         */
        private boolean isScrollCatalogOpen(float dx, float dy) {
            return dx < 0 && -dx > Math.abs(dy) && mInitialMotionX > getWidth() - mEdgeSlop
                    && mActionHandler != null && mActionHandler.isActionBarShow();
        }

        @Override
        public boolean onLogicTouchEvent(MotionEvent event) {
            if (mForStoryDetail || disableScroll) {
                cancel();
                return true;
            }

            int actionIndex = event.getActionMasked();
            boolean pointIdChange = false;
            if (actionIndex == MotionEvent.ACTION_DOWN) {
                this.mCancel = false;
                // The first pointer of a gesture is remembered; if another pointer takes index 0,
                // or a second finger lands while idle, the gesture is cancelled instead of fed to
                // the scroller.
                pointId = event.getPointerId(0);
            }
            if (event.getPointerId(0) != pointId) {
                pointIdChange = true;
            }
            if ((event.getPointerCount() > 1 && mScroller.isFinished()) || pointIdChange) {
                cancel();
            } else {
                mScroller.onTouchEvent(event, actionIndex);
            }
            return true;
        }

        @Override
        public void cancel() {
            // mCancel makes this run once per gesture; a DOWN or CANCEL in interceptTouch, or a
            // DOWN here, resets it.
            if (!mCancel) {
                MotionEvent cancelEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                mScroller.onTouchEvent(cancelEvent, MotionEvent.ACTION_CANCEL);
                cancelEvent.recycle();

                this.mCancel = true;
            }
        }
    }
    //endregion



    //region cache相关

    protected static class ItemInfo {
        int viewType = -1;
        //pagerContainer中的page number
        int position = -1;
        int startOffset;
        int endOffset;
        int viewPosition = -1;
        View view;

        boolean needsGetView = false;
        boolean reuse = false;

        /**
         * Overlap of the item with a screen range; with start 1000, end 2000 and range [1500,
         * 2500) it is 500, and it is negative when they do not overlap.
         */
        public int getVisibleLength(int screenBegin, int screenEnd) {
            return Math.min(screenEnd, endOffset) - Math.max(screenBegin, startOffset);
        }

        /**
         * Offsets and flags are kept; only type, position and view are reset before the object
         * goes back to the pool.
         */
        void clear() {
            viewType = -1;
            position = -1;
            view = null;
        }

        public int height() {
            return endOffset - startOffset;
        }

        @Override
        public String toString() {
            return super.toString();
        }

        public void translate(int offset) {
            startOffset += offset;
            endOffset += offset;
        }
    }

    /**
     * Pools ItemInfo carriers and keeps scrapped views per view type, together with the offset
     * each view was last placed at.
     */
    private static class RecycleBin {
        private final Deque<ItemInfo> mCacheItemInfo = new ArrayDeque<>(8);
        private SparseArray<LinkedList<ItemInfo>> mRecycleBin = new SparseArray<>();

        public RecycleBin() {
        }

        /**
         * Reuses a pooled carrier when one exists, otherwise allocates one.
         */
        private ItemInfo poll() {
            ItemInfo item = mCacheItemInfo.poll();
            if (item == null) {
                item = new ItemInfo();
            }
            return item;
        }

        private void add(ItemInfo item) {
            item.clear();
            mCacheItemInfo.add(item);
        }

        /**
         * The start offset is stored so pickScrap can prefer the view that was last at the same
         * place.
         */
        private void addScrap(int viewType, int start, View scrap) {
            if (scrap instanceof LoadingPageView) {
                // 加载页不回收
                scrap.setVisibility(View.GONE);
                return;
            }
            LinkedList<ItemInfo> queue = mRecycleBin.get(viewType);
            if (queue == null) {
                queue = new LinkedList<ItemInfo>();
                mRecycleBin.put(viewType, queue);
            }
            ItemInfo recycleInfo = poll();
            recycleInfo.view = scrap;
            recycleInfo.startOffset = start;
            queue.addLast(recycleInfo);
        }

        /**
         * Returns a scrap view of this type, preferring one scrapped at the same start offset and
         * otherwise the oldest; the carrier goes back to the pool, and null means the adapter must
         * inflate a new view.
         */
        private View pickScrap(int viewType, int startOffset) {
            LinkedList<ItemInfo> queue = mRecycleBin.get(viewType);
            if (queue == null || queue.size() == 0) {
                return null;
            }
            ItemInfo info = null;
            Iterator<ItemInfo> iterator = queue.iterator();
            while (iterator.hasNext()) {
                ItemInfo recycledInfo = iterator.next();
                if (recycledInfo.startOffset == startOffset) {
                    info = recycledInfo;
                    queue.remove(recycledInfo);
                    break;
                }
            }
            if (info == null) {
                info = queue.removeFirst();
            }
            if (info != null) {
                View scrap = info.view;
                add(info);
                return scrap;
            } else {
                return null;
            }
        }

        /**
         * Recycles stored page views for each view type, then drops all scrap lists.
         */
        public void destroy() {
            int s = mRecycleBin.size();
            for (int i = 0; i < s; ++i) {
                int viewType = mRecycleBin.keyAt(i);
                LinkedList<ItemInfo> queue = mRecycleBin.get(viewType);
                for (int j = 0; j < queue.size(); ++j) {
                    View view = queue.get(j).view;
                    // 回收缓存的view
                    if (view instanceof PageViewInf) {
                        ((PageViewInf) view).recycle();
                    } else {
                        break;
                    }
                }
            }
            mRecycleBin.clear();
        }
    }

    //endregion

    //region populate相关
    private int currentIndex = -1;
    /**
     * Ring of pageCount() slots: the slot at currentStartIndex holds beginPosition and each
     * following index, modulo the size, holds the next page.
     */
    protected ItemInfo[] mItemInfos = new ItemInfo[pageCount()];

    protected int pageCount() {
        return 3;
    }

    private boolean mForStoryDetail = false;
    private ReviewNote mReviewNote = null;
    private int mLastMeasuredWidth = -1;
    private int mLastMeasuredHeight = -1;

    /**
     * Set when a full-image page took over a gesture, so the next scroll finish skips its
     * populate.
     */
    private boolean pageViewIntercept = false;

    /**
     * Logs when entered during a layout pass, then runs the layout pass and the follow-up that
     * reports pages and attaches the selection.
     */
    protected void populate(boolean isUserAction, boolean isScrollFinished, int currentPage) {
        if (mInLayout) {
            WRLog.log(Log.DEBUG, TAG, "enter method populate when layout == true");
        }
        boolean hasNewView = populateInner(isUserAction, isScrollFinished, currentPage);
        doAfterPopulate(hasNewView, isUserAction, isScrollFinished);
    }

    /**
     * Finds retainedInfo, the slot covering the scroll start, and currentInfo, the slot starting
     * exactly at the scroll or else the one covering the trailing edge; with length 1080 and
     * scroll 1500, the slot at 1080 is retained and the slot at 2160, covering 2580, is current.
     */
    protected void doAfterPopulate(boolean hasNewView, boolean isUserAction, boolean isScrollFinished) {
        int visibleLength = isVerticalScroll() ? getHeight() : getWidth();
        int currentScroll = mScroller.getScroll();
        // scroll发生了改变，确定保留的两个页
        ItemInfo retainedInfo = null;
        ItemInfo currentInfo = null;
        if (currentIndex > -1) {
            // At a scroll of zero or less, the slot chosen by populateInner is both retained and
            // current.
            if (currentScroll > 0) {
                // 滑动时会有两个不同的页面在当前页
                int beginPosition = mScroller.getScroll();
                int endPosition = beginPosition + visibleLength;
                for (int i = 0; i < pageCount(); i++) {
                    ItemInfo candidate = mItemInfos[(currentStartIndex + i) % pageCount()];
                    if (candidate != null) {
                        // 先找scroll位于最左侧的item
                        if (candidate.startOffset <= beginPosition && candidate.startOffset + visibleLength > beginPosition) {
                            // 如果最左侧恰好是完美位置，最左侧的item是currentInfo
                            if (candidate.startOffset == beginPosition) {
                                currentInfo = candidate;
                            }
                            retainedInfo = candidate;
                            break;
                        }
                    }
                }
                if (currentInfo == null) {
                    // 如果当前scroll没有被最左侧item的完美占据， 其右侧的item是currentInfo
                    for (int i = 0; i < pageCount(); i++) {
                        ItemInfo candidate = mItemInfos[(currentStartIndex + i) % pageCount()];
                        if (candidate != null) {
                            if (candidate.startOffset <= endPosition && candidate.startOffset + visibleLength > endPosition) {
                                currentInfo = candidate;
                                break;
                            }
                        }
                    }
                }
            } else {
                // 当前页面保持不变
                currentInfo = retainedInfo = mItemInfos[currentIndex];
            }
        }

        if (retainedInfo != null && currentInfo != null) {
            // The adapter only hears about page changes when a scroll has finished or new views
            // were created, with virtual header pages subtracted from the positions.
            if (isScrollFinished || hasNewView) {
                //因为有假首尾页的存在，在交给adapter之前要更换position
                int positionBegin = VirtualPage.minusHeaderPageIfNeeded(mAdapter.getCursor(), retainedInfo.position, mAdapter.getReadMode());
                int positionEnd = VirtualPage.minusHeaderPageIfNeeded(mAdapter.getCursor(), currentInfo.position, mAdapter.getReadMode());
                mAdapter.setPageInfo(positionBegin, retainedInfo.position, positionEnd, isScrolling(), isUserAction);
            }
            onPopulateFinished(retainedInfo, currentInfo);
        }
    }

    /**
     * Selection attaches only when a single page fills the screen (both slots are the same); a
     * non-PageView there detaches it.
     */
    protected void onPopulateFinished(ItemInfo screenInfo, ItemInfo selectedScreenInfo) {
        mInLayout = false;
        if (screenInfo == selectedScreenInfo) {
            View view = screenInfo.view;
            if (view instanceof PageView) {
                PageView pageView = (PageView) view;
                mSelection.attachPageView(this, pageView);
                int startPosition = mSelection.getStartPosition();
                if (startPosition != -1) {
                    int endPosition = mSelection.getEndPosition();
                }
            } else {
                mSelection.attachPageView(this, null);
            }
        }
        if (mCallback != null) {
            mCallback.onPopulateFinish();
        }
    }

    // 将处理反复缓存页面的代码放在这里
    protected boolean populateInner(boolean isUserAction, boolean isScrollFinished, int currentPage) {
        ValidateHelper.mainThread();
        int visibleLength = getVisibleLength();
        int scrollBegin, scrollEnd, currentPosition;
        // Before the first real layout there is no stride, so nothing is built and mInLayout stays
        // unchanged.
        if (visibleLength == 0) {
            // 初次时，页面高度为0,等有高度了，再来populate
            return false;
        }
        mInLayout = true;
        boolean isFromCatalog = false;
        // 以防页面切换
        if (mDstScreenForLayout != CURRENT_PAGE) {
            scrollBegin = mDstScreenForLayout * visibleLength;
            scrollEnd = scrollBegin + visibleLength;
            mDstScreenForLayout = CURRENT_PAGE;
            currentPosition = scrollBegin / visibleLength;
            ItemInfo next = null;
            if (currentIndex > -1) {
                next = mItemInfos[(currentIndex + 1) % pageCount()];
            }
            isFromCatalog = next != null && (currentPosition + 1) == next.position && next.view != null;
        } else {
            // Scroll path, rounding to the nearer page: with length 1080 and scroll 1700, 1700 /
            // 1080 is 1, and 2780 mod 1080 is 620, which exceeds 540, so the current position is
            // 2; a negative scroll counts as page 0.
            scrollBegin = mScroller.getScroll();
            scrollEnd = scrollBegin + visibleLength;
            if (scrollBegin >= 0) {
                currentPosition = scrollBegin / visibleLength;
                if ((scrollEnd % visibleLength) > (visibleLength / 2)) {
                    currentPosition += 1;
                }
            } else {
                currentPosition = 0;
            }
            isFromCatalog = true;
        }
        // The window runs from current minus one, clamped at 0, for pageCount() pages; current 2
        // gives pages 1 to 3 starting at offset 1080, and current 0 gives pages 0 to 2.
        int beginPosition = currentPosition - pageCount() / 2;

        if (beginPosition < 0) {
            beginPosition = 0;
        }
        int endPosition = beginPosition + pageCount() - 1;

        int startOffset = beginPosition * visibleLength;
        if (startOffset < 0) {
            startOffset = 0;
        }

        final int newScreenCount = pageCount();
        int rescuedCount = -1;
        if (currentStartIndex > -1) {
            Boolean rescuedState = null;
            // A slot is reusable when it already sits where the new window would place it: with
            // begin 1 at offset 1080, a slot for page 3 at offset 3240 matches because (3 - 1) *
            // 1080 equals 3240 - 1080; rescuedCount records the ring index of the first reusable
            // slot found.
            for (int i = 0; i < newScreenCount; i++) {
                int curIndex = ((currentStartIndex) + i + newScreenCount) % newScreenCount;
                ItemInfo screenInfo = mItemInfos[curIndex];
                if (screenInfo != null) {
                    screenInfo.reuse = false;
                    // A match on the current page restarts the marking, so any flags set before it
                    // are cleared and marking continues from the current slot.
                    if (screenInfo.position == currentPosition) {//此次scroll的终点在当前处理view上,且scroll类型一致，可复用
                        if (((screenInfo.position - beginPosition) * visibleLength == screenInfo.startOffset - startOffset)) {
                            if (rescuedState == null || !rescuedState) {// 状态切换，清除之前的标记
                                rescuedState = true;
                                rescuedCount = -1;
                                clearAllReuseFlag();
                            }
                            screenInfo.reuse = true;
                            if (rescuedCount == -1) {
                                rescuedCount = curIndex;
                            }
                            continue;
                        }
                    }
                    if (screenInfo.position >= beginPosition && screenInfo.position <= endPosition) {
                        if (((screenInfo.position - beginPosition) * visibleLength == screenInfo.startOffset - startOffset)) {
                            if (rescuedState != null && !rescuedState) { //状态不清除,因为有可能出现既有可复用，又有不可复用的情况
                                continue;
                            }
                            rescuedState = true;
                            screenInfo.reuse = true;
                            if (rescuedCount == -1) {
                                rescuedCount = curIndex;
                            }
                            continue;
                        }
                    }
                }
                // 遇到不可复用的项，结束连续可复用的状态
                if (rescuedState != null && rescuedState) {
                    rescuedState = false;
                }
            }
            // 移除不可复用的ItemInfo
            for (int i = 0; i < newScreenCount; i++) {
                ItemInfo item = mItemInfos[i];
                if (item == null || item.reuse) {
                    continue;
                }
                removePageView(item);
                mItemInfos[i] = null;
            }
        }
        currentStartIndex = 0;
        if (rescuedCount > -1) {
            // Rotates the ring so the lowest page sits at currentStartIndex; if ring index 2 holds
            // page 3 and the window begins at page 1, (1 - 3 + 2 + 3) mod 3 is 0.
            currentStartIndex = (beginPosition - mItemInfos[rescuedCount].position + rescuedCount + newScreenCount) % newScreenCount;
        }
        //region 重新摆放到该放的位置
        for (int i = 0; i < newScreenCount; i++) {
            int curIndex = (currentStartIndex + i) % newScreenCount;
            ItemInfo screenInfo = mItemInfos[curIndex];
            if (screenInfo != null) {
                screenInfo.reuse = false;
            } else {
                screenInfo = new ItemInfo();
                screenInfo.position = beginPosition + i;
                screenInfo.startOffset = screenInfo.position * visibleLength;
                screenInfo.view = null;
                mItemInfos[curIndex] = screenInfo;
            }
            // An empty slot needs a view when it is in view, or when precaching is allowed on this
            // path; either data flag forces a refetch even for slots that already hold a view.
            if (screenInfo.view == null && (pageInView(screenInfo, scrollBegin, scrollEnd) || ((canPreCache) && isFromCatalog)) || mDataInvalidated || mDataChanged) {
                // 如果该view不在可视化范围之内，但canPreCache为true，而且当前点为next(-1)或者pre(+1)，我们也更新该View
                screenInfo.needsGetView = true;
            }
            if (screenInfo.position == currentPosition) {
                currentIndex = curIndex;
            }
        }
        //endregion
        boolean updateViews = false;
        // The flags were consumed by the loop above, so they are cleared before fetching.
        if (mDataChanged) {
            mDataChanged = false;
            mDataInvalidated = false;
        } else if (mDataInvalidated) {
            mDataInvalidated = false;
        }
        int curViewPosition = CURRENT_PAGE;
        int first = 0;
        for (int i = 0; i < newScreenCount; i++) {
            ItemInfo screenInfo = mItemInfos[(currentStartIndex + i) % newScreenCount];
            if (screenInfo != null && screenInfo.needsGetView) {
                // Only positions in [0, mPageCount), or virtual page ids, get a new view; other
                // slots are just re-laid out.
                if ((screenInfo.position >= 0 || VirtualPage.isVirtualViewPage(screenInfo.position)) && screenInfo.position < mPageCount) {
                    removePageView(screenInfo);
                    createPageView(screenInfo);
                    if (screenInfo.view != null) {
                        measureAndLayoutChildren(screenInfo, first);
                        screenInfo.needsGetView = false;
                    }
                    updateViews = true;
                } else {
                    // view本身不会被recycle，可能是别的类型的view，强制进行刷新
                    refreshLayout(screenInfo, true);
                }
            } else {
                // view本身不会被recycle，可能是别的类型的view，强制进行刷新
                refreshLayout(screenInfo, true);
            }
            // Adapter page index of the current slot, used below to move the cursor.
            if (screenInfo != null && screenInfo.position == currentPosition) {
                curViewPosition = screenInfo.viewPosition;
            }
            // first counts views placed so far; it gives the child index for the next inserted
            // view, and the first slot with a view sets mFirstItemPosition.
            if (screenInfo != null && screenInfo.view != null) {
                if (first == 0) {
                    mFirstItemPosition = screenInfo.position;
                }
                first++;
            }
        }
        // Virtual tail pages move the cursor to the last real page and other virtual pages to the
        // first; real pages move it to that page.
        if (curViewPosition != CURRENT_PAGE) {
            if (VirtualPage.isVirtualViewPage(curViewPosition)) {
                if (VirtualPage.isTailVirtualViewPage(curViewPosition)) {
                    mAdapter.getCursor().moveToPage(mAdapter.getCursor().pageCount() - 1);
                } else {
                    mAdapter.getCursor().moveToPage(0);
                }
            } else {
                mAdapter.getCursor().moveToPage(curViewPosition);
            }
        }
        mInLayout = false;
        // The reading-duration timer restarts whenever the first attached page changes.
        if (mFirstItemPosition != mlogCurPage) {
            mlogCurPage = mFirstItemPosition;
            OsslogCollect.logReaderDurationEnd("Reader_ReadingDuration_Page");
            OsslogCollect.logReaderDurationBegin("Reader_ReadingDuration_Page");
        }

        return updateViews;
    }

    // 从cursor中取出数据，通过adapter，调用getView变成实际的pageView
    protected void createPageView(ItemInfo itemInfo) {
        // The adapter sees page indexes with virtual header pages subtracted; a scrap view of the
        // same type, preferably from the same offset, is offered for reuse.
        int page = VirtualPage.minusHeaderPageIfNeeded(mAdapter.getCursor(), itemInfo.position, mAdapter.getReadMode());
        itemInfo.viewType = mAdapter.getItemViewType(page);
        itemInfo.view = mAdapter.getView(page, mRecycle.pickScrap(itemInfo.viewType, itemInfo.startOffset), this);
        itemInfo.viewPosition = page;
    }

    // 将ItemInfo对应的view移除并且进行回收
    protected void removePageView(ItemInfo itemInfo) {
        // Both the view and its offset go to the recycle bin, and the slot is left empty for
        // createPageView.
        if (itemInfo != null && itemInfo.view != null) {
            removeView(itemInfo.view);
            mRecycle.addScrap(itemInfo.viewType, itemInfo.startOffset, itemInfo.view);
            onChildRemoved(itemInfo.view);
            itemInfo.view = null;
        }
    }

    protected void clearAllReuseFlag() {
        for (int i = 0; i < pageCount(); i++) {
            ItemInfo screenInfo = mItemInfos[i];
            if (screenInfo != null) {
                screenInfo.reuse = false;
            }
        }
    }
    //endregion

    @Override
    public void onZoomStateChanged(boolean isScale) {
        setDisableScroll(isScale);
    }

    @Override
    public void computeScroll() {
        mScroller.computeScrollOffset();
        mSelection.onComputeScroll();
        scaleTouchHandler.onComputeScroll();
    }

    //region 打印

    private void triggerPageViewCallback(int dstScreen) {
        if (isVerticalScroll()) {
            return;
        }
        if (lastTriggerCallbackIndex == dstScreen) {
            return;
        }
        lastTriggerCallbackIndex = dstScreen;
        if (currentIndex > -1) {
            ItemInfo item = mItemInfos[currentIndex];
            if (item != null && item.view != null) {
                onPageViewAppear(item.view);
            }
            if (rollingTrend != 0) {
                ItemInfo disZoomItem = mItemInfos[(currentIndex + (-1) * rollingTrend + pageCount()) % pageCount()];
                if (disZoomItem != null && disZoomItem.view != null) {
                    onPageViewDisappear(disZoomItem.view);
                }
            }
        }
        rollingTrend = 0;
    }

    /**
     * Views that are neither PageView nor VirtualPageViewInf get no callback.
     */
    protected void onPageViewAppear(View view) {
        if (view instanceof PageView) {
            ((PageView) view).onPageViewAppear();
        } else if (view instanceof VirtualPageViewInf) {
            ((VirtualPageViewInf) view).onPageViewAppear();
        }
    }

    protected void onPageViewDisappear(View view) {
        if (view instanceof PageView) {
            ((PageView) view).onPageViewDisappear();
        } else if (view instanceof VirtualPageViewInf) {
            ((VirtualPageViewInf) view).onPageViewDisappear();
        }
    }

    /**
     * Restarts the per-page reading-duration timer when the scroll lands on a different screen
     * from the last one logged.
     */
    private void osslog(int index) {
        if (index != mlogCurPage) {
            mlogCurPage = index;
            OsslogCollect.logReaderDurationEnd("Reader_ReadingDuration_Page");
            OsslogCollect.logReaderDurationBegin("Reader_ReadingDuration_Page");
        }
    }
    //endregion

}
