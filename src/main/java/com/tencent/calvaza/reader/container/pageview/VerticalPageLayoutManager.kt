/*
 * Maps the vertical scroll offset of a page container to page positions, visible child views,
 * character positions and bookmark state. Most methods read the scroll through
 * getPageContainerScrollY and test each child's top and bottom against the window from that scroll
 * to scroll plus container height. Position lookups walk mItemInfos as a ring that starts at
 * currentStartIndex, wraps modulo pageCount, and only runs when currentStartIndex is above -1.
 * traverseVisiblePageView is the shared iterator: the bookmark methods and getVisiblePageInternal
 * pass it callbacks that write into captured arrays or a VisibleInterval. The two top-level
 * extensions give child hit-testing and vertical overlap length.
 */
package com.tencent.calvaza.reader.container.pageview

import android.view.View

import com.qmuiteam.qmui.util.i
import com.tencent.calvaza.util.ValidateHelper

class VerticalPageLayoutManager(pageContainer: PageContainer) : PageLayoutManager(pageContainer) {
    /**
     * Returned unchanged by getFirstVisiblePageInfo.
     */
    private var pageInfo: PageAdapter.PageInfo = PageAdapter.PageInfo()

    /**
     * Prefers the action handler's real scroll and falls back to the view's own scrollY only when
     * mActionHandler is null.
     */
    private fun getPageContainerScrollY(): Int {
        return pageContainer.mActionHandler?.getPageContainerRealScrollY() ?: pageContainer.scrollY
    }

    /**
     * Returns -1 when no start index is set or a ring slot is null. A scroll in the gap before an
     * item maps to the previous position only within a quarter of the container height. For
     * example, with height 800 and startOffset 1000, scroll 850 gives a gap of 150, which is under
     * 200, so the result is position - 1; scroll 500 gives -1.
     */
    override fun getPositionByScroll(scroll: Int): Int {
        val count = pageContainer.pageCount()
        if (pageContainer.currentStartIndex > -1) {
            var last: PageContainer.ItemInfo? = null
            for (i in 0 until count) {
                // Ring order: with currentStartIndex 3 and count 5 the slots visited are 3, 4, 0,
                // 1, 2.
                val info = pageContainer.mItemInfos[(pageContainer.currentStartIndex + i) % count]
                if (info == null) {
                    return -1
                }
                last = info
                if (scroll < info.startOffset) {
                    // close enough to the next page: treat it as still on the previous one
                    return if (info.startOffset - scroll < pageContainer.height / 4) {
                        info.position - 1
                    } else {
                        -1
                    }
                }
                if (scroll < info.endOffset) {
                    return info.position
                }
            }
            return if (last != null && scroll < last.endOffset) last.position else -1
        }
        return -1
    }

    /**
     * Scans children in index order and returns the first one with a positive overlap with the
     * viewport; a null cls accepts any child.
     */
    override fun <T : View> getFirstVisibleChild(cls: Class<T>?): View? {
        val count = pageContainer.childCount
        for (i in 0 until count) {
            val child = pageContainer.getChildAt(i)
            if (child.getVisibleHeight(getPageContainerScrollY(), getPageContainerScrollY() + pageContainer.height) > 0
                    && (cls == null || cls.isInstance(child))) {
                return child
            }
        }
        return null
    }

    /**
     * Same test as getFirstVisibleChild, but scans from the last child backwards.
     */
    override fun <T : View> getLastVisibleChild(cls: Class<T>?): View? {
        for (i in pageContainer.childCount - 1 downTo 0) {
            val child = pageContainer.getChildAt(i)
            if (child.getVisibleHeight(getPageContainerScrollY(), getPageContainerScrollY() + pageContainer.height) > 0
                    && (cls == null || cls.isInstance(child))) {
                return child
            }
        }
        return null
    }

    /**
     * Asks each visible PageView for the first character at or after the viewport top, converted
     * to page-local y as scroll minus the view's top. The first hit stops traversal. If no page
     * reports a position, it falls back to the start position of the first visible page view.
     */
    override fun findFirstCompletelyVisibleCharPos(): CharPosition {
        val scroll: Int = getPageContainerScrollY()
        // A one-element array lets the anonymous callback store its result for use after
        // traversal.
        val charPosition = arrayOf<CharPosition?>(null)
        traverseVisiblePageView(fun(it: PageView): Boolean {
            val charPos = it.page.getCharPosAfterY(scroll - it.top)
            if (charPos > -1) {
                charPosition[0] = CharPosition(it.page.chapterUid, it.page.page, charPos)
                return true
            }
            return false
        })
        if (charPosition[0] == null) {
            val it = findFirstVisiblePageView()
            charPosition[0] = CharPosition(it.page.chapterUid, it.page.page, it.page.startPos)
        }
        return charPosition[0]!!
    }

    override fun findLastVisiblePageInfo(): PageAdapter.PageInfo {
        val count = pageContainer.pageCount()
        if (pageContainer.currentStartIndex > -1) {
            // Walks the ring backwards. With start 2 and count 4, lastIndex is 5, so the slots are
            // 1, 0, 3, 2. Every index is at least currentStartIndex, so the modulo never sees a
            // negative value.
            val lastIndex = pageContainer.currentStartIndex + count - 1
            val scrollY = getPageContainerScrollY()
            val bottom: Int = scrollY + pageContainer.height
            for (i in 0 until count) {
                val info = pageContainer.mItemInfos[(lastIndex - i) % count]
                // Slots without an attached view are skipped instead of ending the search.
                if (info?.view == null) {
                    continue
                }
                if (info.view.getVisibleHeight(scrollY, bottom) > 0) {
                    return PageAdapter.PageInfo((info.view as PageViewInf).page.page, info.position, pageContainer.isScrolling)
                }
            }
            // Asserts only in debug builds; otherwise a default PageInfo is returned.
            ValidateHelper.assertInDebug("last page not found", false)
        }
        return PageAdapter.PageInfo()
    }

    /**
     * Vertical scrolling needs no adjustment, so the offset passes through unchanged.
     */
    override fun computeScrollOffset(scroll: Int): Int {
        return scroll
    }

    /**
     * Casts the first child that overlaps the viewport to PageViewInf. If no such child is found,
     * it throws an IllegalStateException carrying the child count.
     */
    private fun findFirstVisiblePageView(): PageViewInf {
        val count = pageContainer.childCount
        if (count > 0) {
            (0..count)
                    .map { pageContainer.getChildAt(it) }
                    .firstOrNull { it.getVisibleHeight(getPageContainerScrollY(), getPageContainerScrollY() + pageContainer.height) > 0 }
                    ?.let { return it as PageViewInf }
        }
        throw IllegalStateException("childCount:$count")
    }

    override fun getFirstVisiblePageInfo(): PageAdapter.PageInfo {
        return pageInfo
    }

    /**
     * Adding a bookmark puts one mark on the first element found past a page-local bound, and the
     * callback returns true so traversal stops there. Removing a bookmark clears marks across the
     * whole partially visible range and visits every visible page.
     */
    override fun setCurrentPageBookmark(isBookmark: Boolean, isSlideMode: Boolean) {
        if (isBookmark) {
            val visibleRangeStart = getPageContainerScrollY()
            traverseVisiblePageView(fun(it: PageView): Boolean {
                // The bound is the viewport start in page coordinates plus the value from i.f;
                // pages with null content are skipped.
                val adjustVisibleRangeStart = visibleRangeStart - it.top
                val adjustVisibleRangeEnd = adjustVisibleRangeStart + i.f(it)
                val page = it.page
                if (page.content == null) {
                    return false
                }
                for (line in it.page.content) {
                    if (line.y + line.contentHeight >= adjustVisibleRangeEnd) {
                        val nodeSize = line.elements.size
                        for (j in 0 until nodeSize) {
                            val element = line.elements[j]
                            val elementTop = line.y + element.y
                            val elementBottom = elementTop + element.height
                            // Picks the first element of the line whose top is at or past the
                            // bound, or whose bottom reaches the bound plus the container height.
                            if (elementTop >= adjustVisibleRangeEnd
                                    || elementBottom >= adjustVisibleRangeEnd + pageContainer.height) {
                                // bookmark the whole paragraph when its first element is the one found
                                if (j == 0) {
                                    it.page.addBookmarkVertical(line.posInChar())
                                } else {
                                    it.page.addBookmarkVertical(element.posInChar())
                                }
                                return true
                            }
                        }
                    }
                }
                return false
            })
        } else {
            val range = getVisiblePageInternal(false)
            traverseVisiblePageView(fun(it: PageView): Boolean {
                val chapterUid = it.page.chapterUid
                // Splits the range by chapter: a single chapter uses both bounds, the first
                // chapter uses only the start, the last uses only the end, and middle chapters
                // pass -1 for both.
                if (range.chapterUidList.size == 1) {
                    if (chapterUid == range.chapterUidList[0]) {
                        it.page.removeBookmarkVertical(range.startPosInChar, range.endPosInChar)
                    }
                } else if (chapterUid == range.chapterUidList[0]) {
                    it.page.removeBookmarkVertical(range.startPosInChar, -1)
                } else if (chapterUid == range.chapterUidList[range.chapterUidList.size - 1]) {
                    it.page.removeBookmarkVertical(0, range.endPosInChar)
                } else if (range.chapterUidList.contains(chapterUid)) {
                    it.page.removeBookmarkVertical(-1, -1)
                }
                return false
            })
        }
    }

    /**
     * Checks bookmarks only when both range bounds are non-negative. A mark matches if it lies
     * within the inclusive bounds that apply to its chapter, following the same split by chapter
     * as removal.
     */
    override fun isCurrentPageBookmark(): Boolean {
        val range = getVisiblePageInternal(false)
        val isBookmark = booleanArrayOf(false)
        if (range.startPosInChar >= 0 && range.endPosInChar >= 0) {
            traverseVisiblePageView(fun(it: PageView): Boolean {
                val bookMarks = it.page.currentPageBookMarks
                if (bookMarks != null && bookMarks.size > 0) {
                    val chapterUid = it.page.chapterUid
                    if (range.chapterUidList.size == 1) {
                        if (chapterUid == range.chapterUidList[0]) {
                            for (mark in bookMarks) {
                                if (mark >= range.startPosInChar && mark <= range.endPosInChar) {
                                    isBookmark[0] = true
                                    return true
                                }
                            }
                        }
                    } else if (chapterUid == range.chapterUidList[0]) {
                        if (bookMarks.any { it >= range.startPosInChar }) {
                            isBookmark[0] = true
                            return true
                        }
                    } else if (chapterUid == range.chapterUidList[range.chapterUidList.size - 1]) {
                        if (bookMarks.any { it <= range.endPosInChar }) {
                            isBookmark[0] = true
                            return true
                        }
                    } else if (range.chapterUidList.contains(chapterUid)) {
                        return true
                    }
                }
                return false
            })
        }
        return isBookmark[0]
    }

    /**
     * Looks for a PageView at the viewport's top edge; getChildAtY uses the view's own scrollY,
     * not getPageContainerScrollY.
     */
    override fun isCurrentPageSupportBookmark(): Boolean {
        return pageContainer.getChildAtY(0) != null
    }

    /**
     * Visits children in index order and skips non-PageViews, children with no overlap, and views
     * whose page is null. It stops at the first callback that returns true. The scroll window is
     * read once, before the loop.
     */
    fun traverseVisiblePageView(action: (PageView) -> Boolean) {
        val scrollY = getPageContainerScrollY()
        val bottom = scrollY + pageContainer.height
        val count = pageContainer.childCount
        for (i in 0 until count) {
            val view = pageContainer.getChildAt(i) as? PageView
            if (view != null
                    && view.getVisibleHeight(scrollY, bottom) > 0
                    && view.page != null
                    && action(view)) {
                return
            }
        }
    }

    /**
     * A child counts as completely visible only if both its edges lie inside the window from
     * scroll to scroll plus height.
     */
    override fun isChildCompletelyVisible(child: View): Boolean {
        return child.top >= getPageContainerScrollY()
                && child.bottom <= getPageContainerScrollY() + pageContainer.height
    }

    /**
     * The start comes from the first visible page that reports a non-negative position. The end is
     * overwritten by each later page that reports one, so the last visible page sets it. With midY
     * false, the partial variants are used so that partly shown lines count.
     */
    private fun getVisiblePageInternal(midY: Boolean = true): VisibleInterval {
        val range = VisibleInterval()
        val visibleRangeStart = getPageContainerScrollY()
        val visibleRangeEnd = visibleRangeStart + pageContainer.height
        traverseVisiblePageView(fun(it: PageView): Boolean {
            val adjustVisibleRangeStart = visibleRangeStart - it.top
            val adjustVisibleRangeEnd = visibleRangeEnd - it.top
            if (range.startPosInChar == -1) {
                range.startPosInChar = if (midY) {
                    it.page.getCharPosAfterY(adjustVisibleRangeStart)
                } else {
                    it.page.getCharPosPartiallyAfterY(adjustVisibleRangeStart)
                }
                if (range.startPosInChar > -1) {
                    range.chapterUidList.add(it.page.chapterUid)
                }
            }
            if (range.startPosInChar != -1) {
                val endPosInChar = if (midY) {
                    it.page.getCharPosBeforeY(adjustVisibleRangeEnd)
                } else {
                    it.page.getCharPosPartiallyBeforeY(adjustVisibleRangeEnd)
                }
                if (endPosInChar > -1) {
                    range.endPosInChar = endPosInChar
                    // A chapter uid is appended only when it differs from the last entry, so
                    // consecutive pages of the same chapter add one entry.
                    if (range.chapterUidList[range.chapterUidList.size - 1] != it.page.chapterUid) {
                        range.chapterUidList.add(it.page.chapterUid)
                    }
                }
            }
            return false
        })
        // A single-chapter range whose start is not before its end collapses to -1 for both
        // bounds; for example, start 120 and end 120 both become -1.
        if (range.chapterUidList.size <= 1 && range.startPosInChar >= range.endPosInChar) {
            range.endPosInChar = -1
            range.startPosInChar = range.endPosInChar
        }
        return range
    }

    override fun findMaxVisiblePageInfo(): PageAdapter.PageInfo {
        var view: PageContainer.ItemInfo? = null
        var maxVisibleLength = Int.MIN_VALUE
        var item: PageContainer.ItemInfo
        val pageCount = pageContainer.pageCount()
        if (pageContainer.currentStartIndex > -1) {
            // Uses the screen scroller's offset and visibleLength rather than
            // getPageContainerScrollY.
            val min = pageContainer.screenScroller.scroll
            val max = min + pageContainer.visibleLength
            // The inclusive range visits pageCount + 1 slots, so the start slot is seen twice;
            // because the comparison is strictly greater, ties keep the earlier item. A null slot
            // ends the scan.
            for (i in 0..pageCount) {
                item = pageContainer.mItemInfos[(pageContainer.currentStartIndex + i) % pageCount] ?: break
                val visibleLength: Int = item.getVisibleLength(min, max)
                if (visibleLength > maxVisibleLength) {
                    view = item
                    maxVisibleLength = visibleLength
                }
            }
            if (view != null) {
                return PageAdapter.PageInfo((view.view as PageViewInf).page.page,
                        view.position, pageContainer.isScrolling)
            }
            ValidateHelper.assertInDebug("", false)
        }
        return PageAdapter.PageInfo()
    }

}

/**
 * Takes y relative to the viewport and adds scrollY. A child matches when its top is at or above
 * that point and its bottom is below it. The result is null if the matched child is not a
 * PageView.
 */
fun PageContainer.getChildAtY(y: Int): PageView? {
    val realY = y.toFloat() + scrollY
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child.top <= realY && child.bottom > realY) {
            return child as? PageView
        }
    }
    return null
}

/**
 * Overlap between the view's top and bottom and the given window, clamped at zero. For example,
 * top 100 and bottom 900 against a window from 600 to 1400 gives 900 - 600 = 300.
 */
fun View.getVisibleHeight(start: Int, end: Int): Int {
    return Math.max(0, Math.min(bottom, end) - Math.max(top, start))
}
