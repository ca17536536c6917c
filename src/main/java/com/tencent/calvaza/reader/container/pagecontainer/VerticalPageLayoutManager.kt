/*
 * Handles continuous vertical scrolling, where page views are stacked and several may be visible
 * at once. Most queries use the window that runs from the container's scrollY down by its height,
 * and test each child against it with getVisibleHeight. traverseVisiblePageView walks the children
 * that overlap this window in index order and stops as soon as its callback returns true; most of
 * the other methods build on it. Char positions come from each page's own Y-to-char lookups, after
 * subtracting the view's top. Bookmarks are checked and removed per visible chapter using the
 * interval built by getVisiblePageInternal.
 */
package com.tencent.calvaza.reader.container.pagecontainer

import android.view.View
import kotlin.math.max
import kotlin.math.min
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer.PageInfo
import com.tencent.calvaza.reader.container.pagecontainer.PageContainer.ItemInfo
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.pageview.PageViewInf
import com.tencent.calvaza.util.DrawUtils
import com.tencent.calvaza.util.ValidateHelper

/**
 * Overlap of the view's vertical span with the window, never below 0. For example, top 100 and
 * bottom 600 against a window of 400..1000 give 600 - 400 = 200, and a view wholly outside the
 * window gives 0.
 */
fun View.getVisibleHeight(visibleTop: Int, visibleBottom: Int): Int {
    return max(0, min(bottom, visibleBottom) - max(top, visibleTop))
}

class VerticalPageLayoutManager(pageContainer: PageContainer) : PageLayoutManager(pageContainer) {

    /**
     * This field is never reassigned in this class, so findFirstVisiblePageInfo always returns
     * this same PageInfo object.
     */
    private var pageInfo = PageInfo()

    private val pageContainerScrollY: Int
        get() = pageContainer.scrollY

    /**
     * Uses the first char at or after the window's top edge, with the fallback described at
     * getCharPositionByScroll.
     */
    override fun findFirstCompletelyVisibleCharPos(): CharPosition {
        return getCharPositionByScroll(pageContainerScrollY)
    }

    override fun findFirstVisiblePageInfo(): PageInfo = pageInfo


    /**
     * Prefers the first child with any visible height, then any non-null child, then the first
     * item info whose view is a PageViewInf. It throws IllegalStateException when none of these
     * exist, so callers rely on at least one page view being present.
     */
    private fun findFirstVisiblePageView(): PageViewInf {
        val childCount = pageContainer.childCount
        if (childCount > 0) {
            for (i in 0..childCount) {
                val child = pageContainer.getChildAt(i)
                if (child != null
                        && child.getVisibleHeight(
                                pageContainerScrollY,
                                pageContainerScrollY + pageContainer.getHeight()) > 0) {
                    return child as PageViewInf
                }
            }
            for (i in 0..childCount) {
                val child = pageContainer.getChildAt(i)
                if (child != null) {
                    return child as PageViewInf
                }
            }
        }
        for (info in pageContainer.mItemInfos) {
            val pageView: PageViewInf? = info?.view as? PageViewInf
            if (pageView != null) {
                return pageView
            }
        }
        throw IllegalStateException("childCount:$childCount")
    }

    /**
     * Scans the item-info ring backwards, starting from the slot just before currentStartIndex,
     * and returns the first view that overlaps the window. Adding pageCount keeps the index
     * non-negative before the modulo. For example, with pageCount 5 and currentStartIndex 2 the
     * indices are 1, 0, 4, 3, 2. It returns an empty PageInfo when the ring has not started, or
     * after a debug assertion when nothing overlaps.
     */
    fun findLastVisiblePageInfo(): PageInfo {
        if (pageContainer.currentStartIndex > -1) {
            val pageCount = pageContainer.pageCount()
            val startIndex = (pageContainer.currentStartIndex + pageCount - 1)
            val start = pageContainerScrollY
            val end = start + pageContainer.height
            for (i in 0 until pageCount) {
                val index = (startIndex - i) % pageCount
                val itemInfo = pageContainer.mItemInfos[index]
                val pv = itemInfo?.view
                if (pv != null) {
                    if (pv.getVisibleHeight(start, end) > 0) {
                        return PageInfo((pv as PageViewInf).page.page, itemInfo.position)
                    }
                }
            }
            ValidateHelper.assertInDebug("last page not found", false)
        }
        return PageInfo()
    }


    /**
     * Unlike the other queries, the window here is the screen scroller's scroll plus
     * visibleLength. It walks forward from currentStartIndex, stops at the first empty slot, and
     * keeps the item with the largest visible length. On a tie the earlier item wins, because only
     * a strictly larger length replaces the current best.
     */
    override fun findMaxVisiblePageInfo(): PageInfo {
        val pageCount = pageContainer.pageCount()
        if (pageContainer.currentStartIndex > -1) {
            val start = pageContainer.screenScroller.scroll
            val end = start + pageContainer.visibleLength

            var maxLenInfo: ItemInfo? = null
            // Starting below any possible length means even a first item with length 0 is picked,
            // so the assertion is reached only when the first slot is empty.
            var maxLen = Int.MIN_VALUE
            for (i in 0..pageCount) {
                val ii = (pageContainer.currentStartIndex + i) % pageCount
                val itemInfo = pageContainer.mItemInfos[ii] ?: break
                val len = itemInfo.getVisibleLength(start, end)
                if (len > maxLen) {
                    maxLen = len
                    maxLenInfo = itemInfo
                }
            }
            if (maxLenInfo != null) {
                val page = (maxLenInfo.view as PageViewInf).page.page
                val position = maxLenInfo.position
                return PageInfo(page, position)
            }

            ValidateHelper.assertInDebug("", false)
        }
        return PageInfo()
    }


    /**
     * The midpoint comes from half the device's real screen height, not from the container height.
     */
    override fun findMiddleVisibleCharPos(): CharPosition {
        val screenMiddle = DrawUtils.getRealHeight() / 2
        return getCharPositionByScroll(pageContainerScrollY + screenMiddle)
    }

    /**
     * Each visible view turns the absolute scroll into its own Y by subtracting its top. For
     * example, scroll 2300 over a view whose top is 2000 asks for the first char after y 300. The
     * first view that returns a position wins. If no view does, the result uses the first visible
     * page view and the cursor's char position for its page.
     */
    private fun getCharPositionByScroll(scroll: Int): CharPosition {
        var findCharPosition: CharPosition? = null
        traverseVisiblePageView {
            val pos = it.page.getCharPosAfterY(scroll - it.top)
            if (pos > -1) {
                findCharPosition = CharPosition(it.page.getChapterUid(), it.page.page, pos)
                true
            } else {
                false
            }
        }
        return findCharPosition ?: run { // 获取不到字符时,给一个保底
            val pv = findFirstVisiblePageView()
            CharPosition(pv.chapterUid, pv.page.page, pv.page.cursor.getCharPosInPage(pv.page.page))
        }
    }

    /**
     * Maps a scroll offset to an item position by walking the item infos forward from
     * currentStartIndex. A scroll inside an item's start..end range returns that item's position.
     * A scroll in the gap before an item returns the previous position only when it is within a
     * quarter of the container height of that item's start; otherwise it returns -1. For example,
     * with height 2000 and an item at position 8 starting at 5000, scroll 4600 is 400 short, which
     * is under 500, so the result is 7; scroll 4400 gives -1.
     */
    override fun getPositionByScroll(scroll: Int): Int {
        val pageCount = pageContainer.pageCount()
        if (pageContainer.currentStartIndex > -1) {
            var lastItemInfo: ItemInfo? = null
            for (i in 0 until pageCount) {
                val index = (pageContainer.currentStartIndex + i) % pageCount
                val itemInfo = pageContainer.mItemInfos[index] ?: break
                if (scroll < itemInfo.startOffset) {
                    if (itemInfo.startOffset - scroll < pageContainer.height / 4) {
                        return itemInfo.position - 1
                    }
                    return -1
                }
                if (scroll < itemInfo.endOffset) {
                    return itemInfo.position
                }
                lastItemInfo = itemInfo
            }
            return if (lastItemInfo != null && scroll < lastItemInfo.endOffset) {
                lastItemInfo.position
            } else {
                -1
            }
        }
        return -1
    }

    /**
     * Checks bookmarks against the partly visible interval, and returns false when that interval
     * is empty. With one chapter, a bookmark must fall between start and end. With several
     * chapters, the first needs one at or after start, the last needs one at or before end, and
     * any chapter in between counts as soon as it has any bookmark.
     */
    override fun isCurrentPageBookmark(): Boolean {
        val visibleInterval = getVisiblePageInternal(fullVisible = false)
        if (visibleInterval.startPosInChar >= 0 && visibleInterval.endPosInChar >= 0) {
            var isBookmark = false
            traverseVisiblePageView {
                val bookmarks = it.page.getCurrentPageBookMarks()
                return@traverseVisiblePageView when {
                    bookmarks == null || bookmarks.isEmpty() -> {
                        false
                    }
                    else -> {
                        val chapterUid = it.page.getChapterUid()
                        when (visibleInterval.chapterUidList.size) {
                            1 -> {
                                if (chapterUid == visibleInterval.chapterUidList[0]) {
                                    for (bookmark in bookmarks) {
                                        if (bookmark >= visibleInterval.startPosInChar && bookmark <= visibleInterval.endPosInChar) {
                                            isBookmark = true
                                            return@traverseVisiblePageView true
                                        }
                                    }
                                }
                                false
                            }
                            else -> {
                                when (chapterUid) {
                                    visibleInterval.chapterUidList[0] -> {
                                        for (bookmark in bookmarks) {
                                            if (bookmark >= visibleInterval.startPosInChar) {
                                                isBookmark = true
                                                return@traverseVisiblePageView true
                                            }
                                        }
                                        false
                                    }
                                    visibleInterval.chapterUidList[visibleInterval.chapterUidList.size - 1] -> {
                                        for (bookmark in bookmarks) {
                                            if (bookmark <= visibleInterval.endPosInChar) {
                                                isBookmark = true
                                                return@traverseVisiblePageView true
                                            }
                                        }
                                        return@traverseVisiblePageView false
                                    }
                                    in visibleInterval.chapterUidList -> {
                                        isBookmark = true
                                        true
                                    }
                                    else -> false
                                }
                            }
                        }
                    }
                }
            }
            return isBookmark
        }
        return false
    }

    /**
     * Bookmarks are supported whenever a page view sits at the container's point (0, 0).
     */
    override fun isCurrentPageSupportBookmark(): Boolean {
        return pageContainer.getPageViewAtPosition(0, 0) != null
    }

    /**
     * To add a bookmark, it finds the first visible page with content, skips paragraphs that end
     * above the visible line, and marks the first element whose top is at or below that line, or
     * whose bottom reaches a full container height past it. The first element of a paragraph
     * records the paragraph's position, and later elements record their own. To remove, it passes
     * each chapter's part of the visible interval to removeBookmarkVertical: start..end for a
     * single chapter, start and -1 for the first chapter, 0 and end for the last, and -1 and -1
     * for chapters in between.
     */
    override fun setCurrentPageBookmark(bookmark: Boolean, showImmediately: Boolean) {
        if (bookmark) {
            val scroll = pageContainerScrollY
            traverseVisiblePageView {
                // Converts the absolute scroll into this view's coordinates and adds the top safe
                // inset, so the area inside that inset counts as above the visible line.
                val visibleScroll = scroll - it.top + QMUINotchHelper.getSafeInsetTop(it)
                val paragraphs = it.page.content ?: return@traverseVisiblePageView false
                for (temp in paragraphs) {
                    if (temp.y + temp.getContentHeight() < visibleScroll) {
                        continue
                    }
                    temp.elements.forEachIndexed { index, elem ->
                        val top = temp.y + elem.y
                        val bottom = top + elem.height
                        if (top >= visibleScroll || bottom >= visibleScroll + pageContainer.height) {
                            if (index == 0) {
                                it.page.addBookmarkVertical(temp.posInChar())
                            } else {
                                it.page.addBookmarkVertical(elem.posInChar())
                            }
                            return@traverseVisiblePageView true // 处理完毕添加 书签处理
                        }
                    }
                }
                return@traverseVisiblePageView false
            }
        } else {
            val visibleInterval = getVisiblePageInternal(fullVisible = false)
            traverseVisiblePageView { pv ->
                val pageView = pv.page
                val chapterUid = pageView.getChapterUid()
                when (visibleInterval.chapterUidList.size) {
                    1 -> {
                        if (chapterUid == visibleInterval.chapterUidList[0]) {
                            pageView.removeBookmarkVertical(visibleInterval.startPosInChar, visibleInterval.endPosInChar)
                        }
                    }
                    else -> {
                        when (chapterUid) {
                            visibleInterval.chapterUidList[0] -> {
                                pageView.removeBookmarkVertical(visibleInterval.startPosInChar, -1)
                            }
                            visibleInterval.chapterUidList[visibleInterval.chapterUidList.size - 1] -> {
                                pageView.removeBookmarkVertical(0, visibleInterval.endPosInChar)
                            }
                            in visibleInterval.chapterUidList -> {
                                pageView.removeBookmarkVertical(-1, -1)
                            }
                        }
                    }
                }
                // Returning false keeps the walk going, so every visible chapter gets its
                // bookmarks removed.
                return@traverseVisiblePageView false
            }
        }
    }

    /**
     * How far the window's top lies below the first visible child's top, or 0 when no child is
     * visible. For example, scrollY 3500 with a child top of 3000 gives 500.
     */
    override fun getFirstVisiblePageViewOffset(): Int {
        val firstVisiblePageView = getFirstVisibleChild() ?: return 0
        return pageContainer.scrollY - firstVisiblePageView.top
    }

    /**
     * An active text selection can adjust the requested scroll distance; without one, dy is
     * returned unchanged.
     */
    override fun computeScrollOffset(dy: Int): Int {
        val selection = pageContainer.mSelection
        return if (selection != null && selection.hasSelection()) {
            selection.computeScrollOffset(dy)
        } else {
            dy
        }
    }

    override fun isChildCompletelyVisible(view: View): Boolean {
        return view.top >= pageContainerScrollY
                && view.bottom <= pageContainerScrollY + pageContainer.height
    }

    /**
     * Builds the on-screen char range across the visible views from top to bottom. The first view
     * that yields a start char sets startPosInChar and records its chapter. Each view from then on
     * can move endPosInChar to its last char before the window's bottom, and adds its chapter when
     * it differs from the last recorded one. fullVisible chooses the wholly-visible lookups over
     * the partly-visible ones. If the range collapses within one chapter (start >= end), both ends
     * are reset to -1 so callers see no interval.
     */
    private fun getVisiblePageInternal(fullVisible: Boolean = true): VisibleInterval {
        val visibleInterval = VisibleInterval()
        val screenTop = pageContainerScrollY
        val screenBottom = screenTop + pageContainer.height
        traverseVisiblePageView {
            val firstVisiblePageTop = screenTop - it.top
            val lastVisiblePageBottom = screenBottom - it.top

            if (visibleInterval.startPosInChar == -1) {
                visibleInterval.startPosInChar = if (fullVisible) {
                    it.page.getCharPosAfterY(firstVisiblePageTop)
                } else {
                    it.page.getCharPosPartiallyAfterY(firstVisiblePageTop)
                }
                if (visibleInterval.startPosInChar > -1) {
                    visibleInterval.chapterUidList.add(it.page.getChapterUid())
                }
            }

            if (visibleInterval.startPosInChar != -1) {
                val b = if (fullVisible) {
                    it.page.getCharPosBeforeY(lastVisiblePageBottom)
                } else {
                    it.page.getCharPosPartiallyBeforeY(lastVisiblePageBottom)
                }
                if (b > -1) {
                    visibleInterval.endPosInChar = b
                    if (visibleInterval.chapterUidList[visibleInterval.chapterUidList.size - 1] != it.page.getChapterUid()) {
                        visibleInterval.chapterUidList.add(it.page.getChapterUid())
                    }
                }
            }
            return@traverseVisiblePageView false // 这里需要全部遍历,所以永远返回false
        }
        if (visibleInterval.chapterUidList.size <= 1
                && visibleInterval.startPosInChar >= visibleInterval.endPosInChar) {
            visibleInterval.endPosInChar = -1
            visibleInterval.startPosInChar = visibleInterval.endPosInChar
        }
        return visibleInterval
    }

    /**
     * Children that are not PageView, or that do not overlap the window, are skipped. Callers
     * gather their results in captured variables, because the walk itself returns nothing.
     */
    fun traverseVisiblePageView(action: (pv: PageView) -> Boolean) {
        val start = pageContainerScrollY
        val end = start + pageContainer.height
        for (i in 0 until pageContainer.childCount) {
            val child = pageContainer.getChildAt(i) as? PageView ?: continue
            if (child.getVisibleHeight(start, end) > 0) {
                if (action(child)) return
            }
        }
    }

    /**
     * Returns distinct chapter uids in child order, or null rather than an empty array when no
     * visible child is a PageViewInf.
     */
    fun getVisibleChapters(): IntArray? {
        val start = pageContainerScrollY
        val end = start + pageContainer.height
        val list = mutableListOf<Int>()
        for (i in 0 until pageContainer.childCount) {
            val child = pageContainer.getChildAt(i)
            val pageView = child as? PageViewInf ?: continue
            if (child.getVisibleHeight(start, end) > 0) {
                val chapterUid = pageView.page.getChapterUid()
                if (!list.contains(chapterUid)) {
                    list.add(chapterUid)
                }
            }
        }
        return if (list.isNotEmpty()) list.toIntArray() else null
    }

    /**
     * Returns every overlapping child of any type, or null when there are none.
     */
    fun getVisibleView(): Array<View>? {
        val start = pageContainerScrollY
        val end = start + pageContainer.height
        val result = ArrayList<View>()
        for (i in 0 until pageContainer.childCount) {
            val child = pageContainer.getChildAt(i) ?: continue
            if (child.getVisibleHeight(start, end) > 0) {
                result.add(child)
            }
        }
        return if (result.isEmpty()) null else result.toTypedArray()
    }

    /**
     * Returns the page numbers of overlapping PageViewInf children, keeping duplicates, or null
     * when there are none.
     */
    fun getVisiblePages(): IntArray? {
        val start = pageContainerScrollY
        val end = start + pageContainer.height
        val list = mutableListOf<Int>()
        for (i in 0 until pageContainer.childCount) {
            val child = pageContainer.getChildAt(i)
            val pageView = child as? PageViewInf ?: continue
            if (child.getVisibleHeight(start, end) > 0) {
                list.add(pageView.page.page)
            }
        }
        return if (list.isNotEmpty()) list.toIntArray() else null
    }

    /**
     * Scans forward from index 0 and returns the first overlapping child; getLastVisibleChild
     * below does the same scan backwards.
     */
    fun getFirstVisibleChild(): View? {
        val startY = pageContainerScrollY
        val childCount = pageContainer.childCount
        for (i in 0 until childCount) {
            val child = pageContainer.getChildAt(i)
            if (child.getVisibleHeight(startY, startY + pageContainer.height) > 0) {
                return child
            }
        }
        return null
    }

    fun getLastVisibleChild(): View? {
        val startY = pageContainerScrollY
        val childCount = pageContainer.childCount
        for (i in childCount - 1 downTo 0) {
            val child = pageContainer.getChildAt(i)
            if (child.getVisibleHeight(startY, startY + pageContainer.height) > 0) {
                return child
            }
        }
        return null
    }
}
