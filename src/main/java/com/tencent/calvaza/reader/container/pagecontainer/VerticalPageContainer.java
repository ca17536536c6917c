/*
 * Lays out reader pages in a vertically scrolling container, keeping at most four laid-out pages
 * in a ring of ItemInfo slots that begins at currentStartIndex. Each scroll change or scroll end
 * calls populate, whose populateInner picks the first position to show, keeps the laid-out pages
 * that fall in the new window through findReuseIndex, and rotates the ring so they keep their
 * relative slots. It then fills the rest with fillDown or, during an upward user drag, with
 * fillUp. Both passes record scroller offsets per page, bound the scroller's minimum and maximum
 * scroll, and note the visible slot that doAfterPopulate reports to the adapter. The remaining
 * methods answer queries from that layout, such as the page under a touch point, the page for a
 * review and estimated scroll ranges.
 */
package com.tencent.calvaza.reader.container.pagecontainer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tencent.calvaza.reader.container.pageview.BasePageView;
import com.tencent.calvaza.reader.container.pageview.HeightWrapContentPageView;
import com.tencent.calvaza.reader.container.pageview.LoadingPageView;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.pageview.PageViewInf;
import com.tencent.calvaza.reader.cursor.VirtualPage;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.util.DrawUtils;
import com.tencent.calvaza.util.ValidateHelper;

public class VerticalPageContainer extends PageContainer {
    private static final String TAG = "VerticalPageContainer";
    /**
     * Chapter of the page under the pinch that began the last zoom, Integer.MIN_VALUE until
     * onScaleBegin sets it; the zoom limit methods compare page chapters against it.
     */
    private int zoomChapterUid;
    /**
     * Slot of the last visible item met by the latest fill pass, or -1 before any; fillDown leaves
     * it at the lowest visible page, fillUp at the highest, and doAfterPopulate reads its item.
     */
    private int mLatestVisibleIndex;
    private Runnable scrollCheck;

    public VerticalPageContainer(Context context) {
        super(context);
        this.mLatestVisibleIndex = -1;
        // Clamps the scroll back to the maximum after a fill pass has lowered it; a scroll of 5200
        // with a maximum of 5000 scrolls by -200. fillDown posts it, so the clamp runs after the
        // current layout pass rather than inside it.
        this.scrollCheck = new Runnable() {
            @Override
            public void run() {
                if (mScroller.getScroll() > mScroller.getMaxScroll()) {
                    mScroller.scrollBy(mScroller.getMaxScroll() - mScroller.getScroll());
                }
            }
        };
        this.zoomChapterUid = Integer.MIN_VALUE;
    }

    // Lays out the items from the first position downwards, starting at the current scroll offset.
    private boolean fillDown(final int mFirstItemPosition, final int scroll, final int visibleBottom, final int screenOffset, final boolean keepLayout, final boolean translateFirst) {
        // The first item starts screenOffset above the scroll position: with scroll 1200 and
        // screenOffset 200 it starts at 1000, and each later item starts at the previous one's
        // endOffset.
        int offset = scroll - screenOffset;
        final boolean dataChanged = this.mDataInvalidated || this.mDataChanged;
        int i = 0;
        boolean lastIsLoading = false;
        int childIndex = 0;
        boolean populated = false;
        ItemInfo lastItem = null;
        while (i < this.pageCount()) {
            // Walks the ring from currentStartIndex, so the i-th slot after it holds position
            // mFirstItemPosition + i; with currentStartIndex 3 the slots visited are 3, 0, 1, 2.
            final int index = (this.currentStartIndex + i) % this.pageCount();
            ItemInfo itemInfo = this.mItemInfos[index];
            final boolean isNew = itemInfo == null;
            boolean translated;
            if (itemInfo != null) {
                itemInfo.reuse = false;
                final int delta = offset - itemInfo.startOffset;
                // A kept item is moved to the running offset unless the layout is kept, or it is
                // the first item and translateFirst is false; then it stays where it was.
                if (delta != 0 && (i != 0 || translateFirst) && !keepLayout) {
                    itemInfo.translate(delta);
                    translated = true;
                } else {
                    translated = false;
                }
            } else {
                itemInfo = new ItemInfo();
                itemInfo.position = mFirstItemPosition + i;
                itemInfo.startOffset = offset;
                translated = false;
            }
            final boolean visible = itemInfo.startOffset < visibleBottom;
            // With unchanged data an existing view is only relaid out; an off-screen item without
            // a view during a kept layout, and any invalid position, also get no new view. Every
            // other case drops the old view and creates, measures and lays out a fresh one.
            if ((!dataChanged && (itemInfo.view != null || (!visible && keepLayout))) || !this.isValidPosition(itemInfo)) {
                this.refreshLayout(itemInfo, !translated);
            } else {
                this.removePageView(itemInfo);
                this.createPageView(itemInfo);
                // Do not stack a loading page below another loading page outside the visible area
                if (lastIsLoading && itemInfo.view instanceof LoadingPageView && offset >= visibleBottom) {
                    this.removePageView(itemInfo);
                    this.mItemInfos[index] = null;
                    break;
                }
                // childIndex counts the items already placed, so each new view enters the child
                // list in top-to-bottom order.
                this.measureAndLayoutChildren(itemInfo, childIndex, true);
                populated = true;
            }
            final View view = itemInfo.view;
            // A slot left without a view ends the pass; later slots are not touched.
            if (view == null) {
                break;
            }
            lastIsLoading = view instanceof LoadingPageView;
            offset = itemInfo.endOffset;
            if (isNew) {
                this.mItemInfos[index] = itemInfo;
            }
            if (childIndex == 0) {
                ValidateHelper.assertInDebug("first view not visible", visible);
            }
            childIndex++;
            // Overwritten for each visible item, so after the pass it names the lowest visible
            // slot.
            if (visible) {
                this.mLatestVisibleIndex = index;
            }
            ++i;
            lastItem = itemInfo;
        }
        // The page info is updated from the first position of this layout, not from the visible
        // slot.
        this.updatePageInfo(this.mLayoutManager.findFirstVisiblePageInfo(), mFirstItemPosition, keepLayout);
        this.mFirstItemPosition = mFirstItemPosition;
        final ItemInfo firstItem = this.mItemInfos[this.currentStartIndex];
        if (firstItem != null) {
            boolean limitTop;
            // The top is bounded at the first item's startOffset only when it is position 0, or a
            // loading page whose previous position is still loading; otherwise upward scrolling
            // stays unbounded so earlier pages can be laid out.
            if (firstItem.position != 0 && (!(firstItem.view instanceof LoadingPageView) || !this.isPositionLoading(firstItem.position - 1))) {
                limitTop = false;
            } else {
                limitTop = true;
            }
            int minScroll;
            if (limitTop) {
                minScroll = firstItem.startOffset;
            } else {
                minScroll = Integer.MIN_VALUE;
            }
            this.mScroller.setMinScroll(minScroll);
        }
        if (lastItem != null) {
            boolean limitBottom;
            // The bottom is bounded when the last item is the final page or a loading page: its
            // end may reach the bottom of the visible area but never below minScroll, e.g. an end
            // of 9000 with a visible length of 1920 gives 7080.
            if (lastItem.position != this.mPageCount - 1 && !lastIsLoading) {
                limitBottom = false;
            } else {
                limitBottom = true;
            }
            int maxScroll;
            if (limitBottom) {
                maxScroll = Math.max(this.mScroller.getMinScroll(), lastItem.endOffset - this.getVisibleLength());
            } else {
                maxScroll = Integer.MAX_VALUE;
            }
            this.mScroller.setMaxScroll(maxScroll);
            // Removing before posting leaves only one pending clamp when several passes run before
            // it does.
            this.removeCallbacks(this.scrollCheck);
            this.post(this.scrollCheck);
        }
        return populated;
    }

    // Lays out the items from the last laid out one upwards, used when scrolling towards the top.
    private boolean fillUp(final int firstPosition, final int scroll, final int visibleBottom) {
        // Finds the lowest slot in ring order that still holds a view; the pass builds upward from
        // there, and that item is the anchor whose offsets stay unchanged.
        int lastIndex = this.pageCount() - 1;
        while (lastIndex >= 0 && (this.mItemInfos[(this.currentStartIndex + lastIndex) % this.pageCount()] == null || this.mItemInfos[(this.currentStartIndex + lastIndex) % this.pageCount()].view == null)) {
            --lastIndex;
        }
        final ItemInfo lastItem = this.mItemInfos[(this.currentStartIndex + lastIndex) % this.pageCount()];
        final boolean dataChanged = this.mDataInvalidated || this.mDataChanged;
        final boolean scrolling = this.isScrolling();
        int i = lastIndex;
        int offset = 0;
        boolean populated = false;
        boolean lastIsLoading = false;
        ItemInfo firstItem = null;
        while (i >= 0) {
            final int index = (this.currentStartIndex + i) % this.pageCount();
            ItemInfo itemInfo = this.mItemInfos[index];
            final boolean isNew = itemInfo == null;
            boolean translated;
            if (itemInfo != null) {
                itemInfo.reuse = false;
                final int endOffset = itemInfo.endOffset;
                // Each higher item is shifted so its end meets the start of the item below it; the
                // anchor at lastIndex is never moved.
                final int delta = offset - endOffset;
                if (delta != 0 && i < lastIndex) {
                    itemInfo.startOffset += delta;
                    itemInfo.endOffset = endOffset + delta;
                    translated = true;
                } else {
                    translated = false;
                }
            } else {
                itemInfo = new ItemInfo();
                itemInfo.position = firstPosition + i;
                // A new item ends where the item below starts; measureAndLayoutChildren with
                // fromTop false derives its start from the measured height.
                itemInfo.endOffset = offset;
                translated = false;
            }
            // Visible here means the item's bottom lies below the scroll position.
            final boolean visible = itemInfo.endOffset > scroll;
            if ((!dataChanged && (itemInfo.view != null || (!visible && scrolling))) || !this.isValidPosition(itemInfo)) {
                if (translated && itemInfo.view != null) {
                    this.layoutItem(itemInfo);
                }
            } else {
                this.removePageView(itemInfo);
                this.createPageView(itemInfo);
                // Unlike fillDown, two loading pages in a row stop the pass regardless of
                // visibility; the second is dropped and its slot cleared.
                if (lastIsLoading && itemInfo.view instanceof LoadingPageView) {
                    this.removePageView(itemInfo);
                    this.mItemInfos[index] = null;
                    break;
                }
                // Index 0 puts each new view at the front of the child list, keeping children in
                // top-to-bottom order while building upward.
                this.measureAndLayoutChildren(itemInfo, 0, false);
                populated = true;
            }
            final View view = itemInfo.view;
            if (view == null) {
                break;
            }
            lastIsLoading = view instanceof LoadingPageView;
            offset = itemInfo.startOffset;
            // Overwritten while walking up, so the pass ends with the highest visible slot.
            if (visible) {
                this.mLatestVisibleIndex = index;
            }
            if (isNew) {
                this.mItemInfos[index] = itemInfo;
            }
            // Follows the topmost item laid out so far.
            this.mFirstItemPosition = itemInfo.position;
            --i;
            firstItem = itemInfo;
        }
        // Here the page info comes from the highest visible item rather than the first laid-out
        // one.
        final ItemInfo latestVisible = this.mItemInfos[this.mLatestVisibleIndex];
        if (latestVisible != null) {
            this.updatePageInfo(this.mLayoutManager.findFirstVisiblePageInfo(), latestVisible.position, scrolling);
        }
        if (firstItem != null) {
            int minScroll;
            // Same rule as fillDown: the top is bounded at the first item's startOffset only for
            // position 0 or a loading page preceded by a loading position, and is
            // Integer.MIN_VALUE otherwise.
            if (firstItem.position != 0 && (!(firstItem.view instanceof LoadingPageView) || !this.isPositionLoading(firstItem.position - 1))) {
                minScroll = 0;
            }
            else {
                minScroll = 1;
            }
            if (minScroll != 0) {
                minScroll = firstItem.startOffset;
            }
            else {
                minScroll = Integer.MIN_VALUE;
            }
            this.mScroller.setMinScroll(minScroll);
        }
        if (lastItem != null) {
            int maxScroll;
            // The bottom is bounded at the anchor's end minus the visible length when it is the
            // final page or a loading view; unlike fillDown the value is not raised to the minimum
            // scroll and no clamp is posted.
            if (lastItem.position != this.mPageCount - 1 && !(lastItem.view instanceof LoadingPageView)) {
                maxScroll = 0;
            }
            else {
                maxScroll = 1;
            }
            if (maxScroll != 0) {
                maxScroll = lastItem.endOffset - this.getVisibleLength();
            }
            else {
                maxScroll = Integer.MAX_VALUE;
            }
            this.mScroller.setMaxScroll(maxScroll);
        }
        return populated;
    }

    // Marks the laid out items inside [startPosition, endPosition] for reuse, drops the others
    // and returns the slot of the first reused item, or -1.
    private int findReuseIndex(int startPosition, int endPosition) {
        // inRange is null before any in-range item is met, TRUE inside a run of in-range items and
        // FALSE once that run has ended; only the first contiguous run in ring order is kept.
        Boolean inRange = null;
        int reuseIndex = -1;
        for (int j = 0; j < this.pageCount(); j++) {
            int index = (this.currentStartIndex + j + this.pageCount()) % this.pageCount();
            ItemInfo item = this.mItemInfos[index];
            if (item != null && item.view != null) {
                item.reuse = false;
                int position = item.position;
                // Meeting startPosition itself restarts the run through clearAllReuseFlag, so the
                // returned slot is the one holding startPosition when it is laid out.
                if (position == startPosition) {
                    if (inRange == null || !inRange) {
                        inRange = Boolean.TRUE;
                        this.clearAllReuseFlag();
                        reuseIndex = -1;
                    }
                    item.reuse = true;
                    if (reuseIndex != -1) {
                        continue;
                    }
                }
                else {
                    // Out-of-range items end a running run and stay unmarked, so they are removed
                    // below.
                    if (position < startPosition || position > endPosition) {
                        if (inRange != null && inRange) {
                            inRange = Boolean.FALSE;
                        }
                        continue;
                    }
                    // An in-range item after the run has ended is not kept, unless it is
                    // startPosition itself.
                    if (inRange != null && !inRange) {
                        continue;
                    }
                    inRange = Boolean.TRUE;
                    item.reuse = true;
                    if (reuseIndex != -1) {
                        continue;
                    }
                }
                // For startPosition 5 and endPosition 8 with ring positions 6, 7, 8, 9, the run
                // starts at the slot of 6, so that slot is returned and 9 is dropped;
                // populateInner then places 5 in the slot before it.
                reuseIndex = index;
            }
            else {
                if (item != null) {
                    item.reuse = false;
                }
                // A slot without a view also ends a running run.
                if (inRange != null && inRange) {
                    inRange = Boolean.FALSE;
                }
            }
        }
        // Every unmarked item loses its view and slot here, so the fill pass recreates it.
        for (int k = 0; k < this.pageCount(); k++) {
            final ItemInfo itemInfo = this.mItemInfos[k];
            if (itemInfo != null && !itemInfo.reuse) {
                this.removePageView(itemInfo);
                this.mItemInfos[k] = null;
            }
        }
        return reuseIndex;
    }

    /**
     * Finds the position to lay out from: the item spanning the scroll position, the one before
     * the first item when that item starts below the scroll, or the one after the last item when
     * all end above it, clamped to the last page.
     */
    private int getFirstVisiblePageInner() {
        final int scroll = this.mScroller.getScroll();
        int pageCount = this.pageCount();
        ItemInfo item = null;
        int i = 0;
        while (i < this.pageCount()) {
            final ItemInfo item2 = this.mItemInfos[(this.currentStartIndex + i) % pageCount];
            if (item2 == null) {
                break;
            }
            final int startOffset = item2.startOffset;
            final int endOffset = item2.endOffset;
            if (startOffset > scroll) {
                if (item == null) {
                    return Math.max(0, item2.position - 1);
                }
                ValidateHelper.assertInDebug("Illegal state", false);
            }
            else if (endOffset > scroll) {
                return item2.position;
            }
            ++i;
            item = item2;
        }
        if (item != null) {
            return Math.min(item.position + 1, this.mPageCount - 1);
        }
        if (this.currentStartIndex > -1) {
            final ItemInfo item3 = this.mItemInfos[this.currentStartIndex];
            if (item3 != null) {
                return item3.position;
            }
        }
        // With no laid-out item it falls back to whole screens: a scroll of 2500 with a visible
        // length of 1000 gives position 2.
        return scroll / this.getVisibleLength();
    }

    private VerticalPageLayoutManager getLayoutManager() {
        return (VerticalPageLayoutManager)this.mLayoutManager;
    }

    /**
     * Lowest scroll allowed while zooming: walks the ring from the bottom, and at the first page
     * of another chapter above the zoomed chapter's pages uses its endOffset - 1, otherwise the
     * topmost zoomed page's startOffset - 1. The result is never above the current scroll and
     * stays Integer.MIN_VALUE when no zoomed-chapter page is laid out.
     */
    private int getZoomLowerLimit() {
        final int pageCount = this.pageCount();
        int limit = Integer.MIN_VALUE;
        int inZoomChapter = 0;
        ItemInfo item = null;
        int i = pageCount - 1;
        while (i >= 0) {
            final ItemInfo item2 = this.mItemInfos[(this.currentStartIndex + i) % pageCount];
            if (item2 != null) {
                final View view = item2.view;
                if (view instanceof PageViewInf) {
                    if (((PageViewInf)view).getPage().getChapterUid() == this.zoomChapterUid) {
                        inZoomChapter = 1;
                    }
                    else if (inZoomChapter != 0) {
                        limit = item2.endOffset - 1;
                        item = item2;
                        break;
                    }
                    item = item2;
                }
            }
            --i;
        }
        int result = limit;
        if (limit == Integer.MIN_VALUE) {
            result = limit;
            if (inZoomChapter != 0) {
                result = item.startOffset - 1;
            }
        }
        if (this.mScroller.getScroll() < result) {
            limit = this.mScroller.getScroll();
        }
        else {
            limit = result;
        }
        return limit;
    }

    /**
     * Highest scroll allowed while zooming: walks the ring from the top, and at the first page of
     * another chapter after the zoomed chapter uses the scroll that puts the view's bottom one
     * pixel past that page's top, e.g. a start of 5000 with a height of 1920 gives 3081. Otherwise
     * it uses the last zoomed page's endOffset, or Integer.MAX_VALUE without one, never below the
     * current scroll.
     */
    private int getZoomUpperLimit() {
        final int pageCount = this.pageCount();
        int limit = Integer.MAX_VALUE;
        int inZoomChapter = 0;
        ItemInfo item = null;
        int i = 0;
        while (i < pageCount) {
            final ItemInfo item2 = this.mItemInfos[(this.currentStartIndex + i) % pageCount];
            if (item2 != null) {
                final View view = item2.view;
                if (view instanceof PageViewInf) {
                    if (((PageViewInf)view).getPage().getChapterUid() == this.zoomChapterUid) {
                        item = item2;
                        inZoomChapter = 1;
                    }
                    else {
                        item = item2;
                        if (inZoomChapter != 0) {
                            limit = item2.startOffset + 1 - this.getHeight();
                            item = item2;
                            break;
                        }
                    }
                }
            }
            ++i;
        }
        int result = limit;
        if (result == Integer.MAX_VALUE) {
            if (inZoomChapter != 0) {
                result = item.endOffset;
            }
        }
        if (this.mScroller.getScroll() > result) {
            limit = this.mScroller.getScroll();
        }
        else {
            limit = result;
        }
        return limit;
    }

    /**
     * Maps the position to a page index, asks the adapter for its view type and counts the UNLOAD,
     * LOADING and BOOK_HEADER_LOADING virtual pages as loading.
     */
    private boolean isPositionLoading(final int position) {
        final VirtualPage.Companion companion = VirtualPage.Companion;
        final VirtualPage view = companion.view(this.mAdapter.getItemViewType(companion.minusHeaderPageIfNeeded(this.mAdapter.getCursor(), position, this.mAdapter.getReadMode())));
        return view == VirtualPage.UNLOAD || view == VirtualPage.LOADING || view == VirtualPage.BOOK_HEADER_LOADING;
    }

    /**
     * Negative positions pass only when VirtualPage reports them as virtual view pages; every
     * position must be below mPageCount.
     */
    private boolean isValidPosition(final ItemInfo itemInfo) {
        return (itemInfo.position >= 0 || VirtualPage.Companion.isVirtualViewPage(itemInfo.position)) && itemInfo.position < this.mPageCount;
    }

    private void layoutItem(final ItemInfo itemInfo) {
        itemInfo.view.layout(0, itemInfo.startOffset, this.getWidth(), itemInfo.endOffset);
    }

    /**
     * Measures at full width and lays the item out at its offsets; fromTop grows it down from
     * startOffset, otherwise up from endOffset, so an end of 3000 with a measured height of 1920
     * gives a start of 1080.
     */
    private void measureAndLayoutChildren(final ItemInfo itemInfo, final int childIndex, final boolean fromTop) {
        final int computeChildViewHeight = this.computeChildViewHeight(itemInfo.view);
        final int width = this.getWidth();
        final View view = itemInfo.view;
        if (view instanceof PageView) {
            final PageView pageView = (PageView)view;
            pageView.hideTopBottomMargin();
            pageView.hideHeaderAndFooter();
        }
        int makeMeasureSpec;
        int layoutHeight;
        // Wrap-content pages get an unspecified height spec (mode 0) and WRAP_CONTENT params, so
        // their measured height can differ from the computed one; other pages get exactly that
        // height with EXACTLY.
        if (itemInfo.view instanceof HeightWrapContentPageView) {
            makeMeasureSpec = MeasureSpec.makeMeasureSpec(computeChildViewHeight, 0);
            layoutHeight = -2;
        }
        else {
            makeMeasureSpec = MeasureSpec.makeMeasureSpec(computeChildViewHeight, 1073741824);
            layoutHeight = computeChildViewHeight;
        }
        this.addView(itemInfo.view, childIndex, new RelativeLayout.LayoutParams(-1, layoutHeight));
        this.onChildAdd(itemInfo.view);
        // OR-ing 0x40000000 builds an EXACTLY width spec for the container width.
        itemInfo.view.measure(width | 0x40000000, makeMeasureSpec);
        final int measuredHeight = itemInfo.view.getMeasuredHeight();
        if (fromTop) {
            itemInfo.endOffset = itemInfo.startOffset + measuredHeight;
        }
        else {
            itemInfo.startOffset = itemInfo.endOffset - measuredHeight;
        }
        this.layoutItem(itemInfo);
    }

    /**
     * The page index is the position less any header page, and the range passed covers that single
     * page.
     */
    private void updatePageInfo(final BasePageContainer.PageInfo pageInfo, final int position, final boolean scrolling) {
        final int minusHeaderPageIfNeeded = VirtualPage.Companion.minusHeaderPageIfNeeded(this.mAdapter.getCursor(), position, this.mAdapter.getReadMode());
        pageInfo.update(minusHeaderPageIfNeeded, position, minusHeaderPageIfNeeded + 1);
    }

    @Override
    protected int computeChildViewHeight(final View view) {
        // A page of height 0 falls back to the container height.
        if (view instanceof BasePageView) {
            final Page page = ((PageViewInf)view).getPage();
            if (page.getHeight() == 0) {
                return this.getHeight();
            }
            return page.getHeight();
        }
        else {
            return this.getHeight();
        }
    }

    @Override
    protected int computeChildViewWidth(final View view) {
        return this.getWidth();
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        final int width = this.getWidth();
        final int height = this.getHeight();
        final int scrollY = this.getScrollY();
        canvas.save();
        // Clips drawing to the visible window in scrolled coordinates.
        canvas.clipRect(0, scrollY, width, height + scrollY);
        if (this.mScroller != null) {
            // An unfinished scroll is advanced on each draw, and the scroll position is read again
            // after it.
            if (!this.mScroller.isFinished()) {
                this.mScroller.invalidateScroll();
            }
            final int scrollY2 = this.getScrollY();
            final int visibleBottom = this.getHeight() + scrollY2;
            for (int i = 0; i < this.getChildCount(); ++i) {
                final long drawingTime = this.getDrawingTime();
                final View child = this.getChildAt(i);
                // Only children with some height between scrollY2 and the visible bottom are
                // drawn.
                if (VerticalPageLayoutManagerKt.getVisibleHeight(child, scrollY2, visibleBottom) > 0) {
                    this.drawChild(canvas, child, drawingTime);
                }
            }
        }
        canvas.restore();
        // Drawn after restore, so the selection is not clipped.
        this.mSelection.draw(canvas, this);
    }

    @Override
    protected void doAfterPopulate(final boolean populated, final boolean scrollFinished, final boolean forceUpdate) {
        // Reports the item in mLatestVisibleIndex to the adapter when a view was populated or an
        // update is forced, then passes it to onPopulateFinished; with no visible slot, the debug
        // assertion checks that nothing was populated.
        if (this.mLatestVisibleIndex > -1) {
            final ItemInfo itemInfo = this.mItemInfos[this.mLatestVisibleIndex];
            final StringBuilder append = new StringBuilder().append("doAfterPopulate ");
            final int mLatestVisibleIndex = this.mLatestVisibleIndex;
            ValidateHelper.assertInDebug(append.append(mLatestVisibleIndex).toString(), itemInfo != null);
            if (itemInfo != null) {
                if (forceUpdate || populated) {
                    final int minusHeaderPageIfNeeded = VirtualPage.Companion.minusHeaderPageIfNeeded(this.mAdapter.getCursor(), itemInfo.position, this.mAdapter.getReadMode());
                    this.mAdapter.setPageInfo(minusHeaderPageIfNeeded, itemInfo.position, minusHeaderPageIfNeeded, scrollFinished);
                }
                this.onPopulateFinished(itemInfo, itemInfo);
            }
        }
        else {
            ValidateHelper.assertInDebug("doAfterPopulate", !populated);
        }
    }

    @Override
    public int getFirstChapterUid() {
        final int firstPage = this.getFirstPage();
        // A first page of -1001 yields Integer.MIN_VALUE instead of a cursor lookup.
        if (firstPage == -1001) {
            return Integer.MIN_VALUE;
        }
        return this.mActionHandler.getCursor().getChapterUidByPage(firstPage);
    }

    @Override
    public int getFirstPage() {
        return this.getLayoutManager().findFirstVisiblePageInfo().getPage();
    }

    @Nullable
    @Override
    public View getFirstView() {
        return this.getLayoutManager().getFirstVisibleChild();
    }

    @Override
    public int getLastChapterUid() {
        final int lastPage = this.getLastPage();
        // Same -1001 check as getFirstChapterUid.
        if (lastPage == -1001) {
            return Integer.MIN_VALUE;
        }
        return this.mActionHandler.getCursor().getChapterUidByPage(lastPage);
    }

    @Override
    public int getLastPage() {
        return this.getLayoutManager().findLastVisiblePageInfo().getPage();
    }

    @Nullable
    @Override
    public View getLastView() {
        return this.getLayoutManager().getLastVisibleChild();
    }

    // Picks a page of the chapter that takes up most of the visible area.
    @Override
    public PageView getPageForWritingReview() {
        // Non-vertical modes use the current page view. Otherwise children form runs of the same
        // chapter whose visible lengths are summed; a run's candidate is its first PageView
        // showing more than 20dp, and the scan stops once a run covers half the height.
        if (!this.isVerticalScroll()) {
            return this.getCurrentPageView();
        }
        int chapterUid = Integer.MIN_VALUE;
        final int dip2px = DrawUtils.dip2px(20.0f);
        final int halfHeight = this.getHeight() / 2;
        PageView view = null;
        PageView previousView = null;
        int visibleLength = 0;
        int previousLength = 0;
        for (int i = 0; i < this.getChildCount(); i++) {
            final View child = this.getChildAt(i);
            final int childVisibleLength = this.getChildVisibleLength(child);
            if (childVisibleLength > 0) {
                final Page page = ((PageViewInf)child).getPage();
                // On a chapter change previousLength and previousView keep the larger of the
                // finished run and the best earlier one; a tie keeps the earlier.
                if (page.getChapterUid() != chapterUid) {
                    if (visibleLength <= previousLength) {
                        visibleLength = previousLength;
                        view = previousView;
                    }
                    chapterUid = page.getChapterUid();
                    previousLength = visibleLength;
                    previousView = view;
                    view = null;
                    visibleLength = 0;
                }
                visibleLength += childVisibleLength;
                if (view == null && childVisibleLength > dip2px && child instanceof PageView) {
                    view = (PageView)child;
                }
                if (visibleLength >= halfHeight) {
                    break;
                }
            }
        }
        // With a height of 1920, chapter A showing 700 and chapter B 1220, B passes 960 and ends
        // the scan, and since 1220 is not below 700 B's candidate is returned; a final tie goes to
        // the last run.
        if (visibleLength < previousLength || visibleLength <= 0) {
            return previousView;
        }
        return view;
    }

    @Nullable
    @Override
    public PageView getPageViewAtPosition(final int x, final int y) {
        // Converts the touch y to content coordinates and returns the first PageView child
        // covering it, or null.
        final int scrolledY = y + this.getScrollY();
        for (int i = 0; i < this.getChildCount(); ++i) {
            final View child = this.getChildAt(i);
            if (child instanceof PageView && child.getTop() <= scrolledY && child.getBottom() > scrolledY) {
                return (PageView)child;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public int[] getVisibleChapters() {
        return this.getLayoutManager().getVisibleChapters();
    }

    @Nullable
    @Override
    public int[] getVisiblePages() {
        return this.getLayoutManager().getVisiblePages();
    }

    @Override
    public View[] getVisibleViews() {
        return this.getLayoutManager().getVisibleView();
    }

    @Override
    protected void init() {
        // The scroller runs with orientation 1 and a duration of 450; children are not clipped by
        // the parent because dispatchDraw clips to the visible window itself.
        this.mLayoutManager = new VerticalPageLayoutManager(this);
        (this.mScroller = new PageScroller(this.getContext(), this)).setOrientation(1);
        this.mScroller.setDuration(450);
        this.mScroller.setPadding(0.5f);
        this.setChildrenDrawnWithCacheEnabled(true);
        this.setClipChildren(false);
        this.initGesture();
    }

    @Override
    public void onChildAdd(final View view) {
        super.onChildAdd(view);
    }

    @Override
    public void onChildRemoved(final View view) {
        super.onChildRemoved(view);
    }

    @Override
    public boolean onScaleBegin(final int x, final int y) {
        // Zooming starts only while the action bar is hidden and the pinch lies on a PageView;
        // that page's chapter then drives the zoom limits.
        if (!this.mActionHandler.isActionBarShow()) {
            for (int i = 0; i < this.getChildCount(); ++i) {
                final View child = this.getChildAt(i);
                final int scrolledY = this.getScrollY() + y;
                if (child.getTop() <= scrolledY && child.getBottom() > scrolledY && child instanceof PageView) {
                    this.zoomChapterUid = ((PageView)child).getPage().getChapterUid();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onScreenChanged(final int screen, final int lastScreen) {
        this.mScroller.setScreen(screen);
    }

    @Override
    protected void onScrollChangedInner(final int delta, final boolean byUser) {
        // User drags pass their delta, letting populateInner keep the layout and fill upward for
        // negative deltas.
        this.populate(byUser, false, delta);
    }

    @Override
    protected void onScrollFinishedInner(final boolean byUser) {
        // The final pass runs with finished set and no delta, so it always takes fillDown; a data
        // set change is requested afterwards.
        this.populate(byUser, true, 0);
        this.requestDataSetChange();
    }

    @Override
    protected boolean populateInner(final boolean byUser, final boolean finished, final int delta) {
        // Must run on the main thread and does nothing without a visible length or pages;
        // mInLayout is set for the duration of the pass.
        ValidateHelper.mainThread();
        final int visibleLength = this.getVisibleLength();
        if (visibleLength != 0 && this.mPageCount != 0) {
            this.mInLayout = true;
            final int scroll = this.mScroller.getScroll();
            boolean keepLayout = byUser && !finished && delta != 0;
            boolean scrollUp = keepLayout && delta < 0;
            int mDstScreenForLayout = this.mDstScreenForLayout;
            int mDstScreenOffsetForLayout;
            // A pending destination is used once and then cleared; otherwise the first layout
            // starts from whole screens and later ones from the first visible page with the layout
            // kept.
            if (mDstScreenForLayout != -1) {
                mDstScreenOffsetForLayout = this.mDstScreenOffsetForLayout;
                this.mDstScreenForLayout = -1;
                this.mDstScreenOffsetForLayout = 0;
            }
            else {
                if (this.currentStartIndex == -1) {
                    mDstScreenForLayout = scroll / this.getVisibleLength();
                }
                else {
                    mDstScreenForLayout = this.getFirstVisiblePageInner();
                    keepLayout = true;
                }
                mDstScreenOffsetForLayout = 0;
            }
            final int scroll2 = this.mScroller.getScroll();
            final int visibleBottom = scroll2 + visibleLength;
            // The window covers up to pageCount() positions from the destination, cut at the last
            // page: destination 5 with 7 pages gives min(8, 6) = 6.
            final int lastPosition = Math.min(this.pageCount() + mDstScreenForLayout - 1, this.mPageCount - 1);
            int reuseIndex;
            if (this.currentStartIndex > -1) {
                reuseIndex = this.findReuseIndex(mDstScreenForLayout, lastPosition);
            }
            else {
                reuseIndex = -1;
            }
            this.currentStartIndex = 0;
            if (reuseIndex > -1) {
                // Rotates the ring so the destination lands at currentStartIndex: if slot 0 holds
                // position 6 and the destination is 5, currentStartIndex = (0 + (5 - 6) + 4) % 4 =
                // 3.
                this.currentStartIndex = (reuseIndex + (mDstScreenForLayout - this.mItemInfos[reuseIndex].position) + this.pageCount()) % this.pageCount();
            }
            else {
                // Without a reused item there is no anchor to build upward from, so the pass goes
                // down.
                scrollUp = false;
            }
            // fillDown receives byUser as translateFirst, so only user-driven passes move the
            // first kept item.
            final boolean populated = (keepLayout && scrollUp) ? this.fillUp(mDstScreenForLayout, scroll2, visibleBottom) : this.fillDown(mDstScreenForLayout, scroll2, visibleBottom, mDstScreenOffsetForLayout, keepLayout, byUser);
            this.mDataChanged = false;
            this.mDataInvalidated = false;
            this.mInLayout = false;
            // mlogCurPage follows the first position after each pass.
            if (this.mFirstItemPosition != this.mlogCurPage) {
                this.mlogCurPage = this.mFirstItemPosition;
            }
            return populated;
        }
        return false;
    }

    @Override
    public int scrollYBy(final int delta) {
        return this.scrollOnMainAxis(delta);
    }

    @Override
    public void turnToNext(final boolean smooth) {
        // A smooth turn scrolls by one container height; an instant turn uses the base behaviour.
        final int height = this.getHeight();
        if (smooth) {
            this.smoothScrollBy(height, true);
        } else {
            super.turnToNext(smooth);
        }
    }

    @Override
    public void turnToPrevious(final boolean smooth) {
        final int distance = -this.getHeight();
        if (smooth) {
            this.smoothScrollBy(distance, true);
        } else {
            super.turnToPrevious(smooth);
        }
    }

    private void checkPopulation(final boolean force) {
    }

    @Override
    protected int pageCount() {
        // Size of the item ring: at most four pages are laid out at once, and all slot arithmetic
        // is taken modulo this value.
        return 4;
    }

    /**
     * The whole scroll range of the pages, estimated: only the laid out pages (at most the ring's slots) have a
     * known height, so the pages before and after them count with the laid out pages' mean height. 0 before the
     * first layout. For example, pages 3-5 laid out from offset 2400 to 4200 (mean 600) of 10 pages, with a
     * visible length of 1000, give a content of 600 * 10 = 6000 and a range of 5000.
     */
    public int estimateTotalScrollRange() {
        int[] content = estimateContentBounds();
        if (content == null) {
            return 0;
        }
        return Math.max(0, content[1] - content[0] - getVisibleLength());
    }

    /** The scroll position within {@link #estimateTotalScrollRange()}: how far the top of the first page lies above the view. */
    public int estimateCurrentScroll() {
        int[] content = estimateContentBounds();
        if (content == null) {
            return 0;
        }
        // With the bounds from the example above, 600 to 6600, a scroll of 1000 gives 400, kept
        // between 0 and the estimated range.
        int scroll = this.mScroller.getScroll() - content[0];
        return Math.max(0, Math.min(scroll, Math.max(0, content[1] - content[0] - getVisibleLength())));
    }

    /** The estimated start and end offset of all pages (in scroller offsets), or null when none is laid out. */
    private int[] estimateContentBounds() {
        ItemInfo first = null;
        ItemInfo last = null;
        int laidOutHeight = 0;
        int laidOutCount = 0;
        for (int i = 0; i < this.pageCount(); i++) {
            final ItemInfo item = this.mItemInfos[i];
            // Slots are read in storage order because first and last are chosen by position;
            // negative positions and slots without a view are left out of the estimate.
            if (item == null || item.view == null || item.position < 0) {
                continue;
            }
            if (first == null || item.position < first.position) {
                first = item;
            }
            if (last == null || item.position > last.position) {
                last = item;
            }
            laidOutHeight += item.height();
            laidOutCount++;
        }
        if (first == null || this.mPageCount <= 0) {
            return null;
        }
        // laidOutCount is at least one here because first is set; the mean is an integer division.
        final int meanHeight = laidOutHeight / laidOutCount;
        final int start = first.startOffset - first.position * meanHeight;
        final int end = last.endOffset + (this.mPageCount - 1 - last.position) * meanHeight;
        return new int[]{start, end};
    }

    @Override
    public void screenChange() {
    }
}
