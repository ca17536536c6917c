/*
 * Answers layout queries for a horizontally scrolled page container. Visibility checks compare
 * each child's left and right edges with scrollX and scrollX plus the container width. A scroll
 * offset maps to a position by dividing it by visibleLength. Every page-info lookup returns the
 * adapter's mutablePageInfo, whatever the scroll. Bookmark methods act on
 * pageContainer.currentPageView and do nothing when it or its page is null.
 */
package com.tencent.calvaza.reader.container.pageview

import android.view.View

class HorizontalPageLayoutManager(pageContainer: PageContainer): PageLayoutManager(pageContainer) {
    /**
     * Keeps the child with the largest right edge among those whose left edge is at or before
     * scrollX. A child of the wrong class never replaces the pick, ties keep the earlier child,
     * and the result is null when nothing matches. Example: with scrollX 1080 and children at
     * [0,1080], [1080,2160] and [2160,3240], the first two qualify and the second wins.
     */
    override fun <T : View> getLastVisibleChild(childClass: Class<T>?): View? {
        val right = pageContainer.scrollX
        var lastVisibleChild: View? = null
        for (i in 0 until pageContainer.childCount) {
            val view = pageContainer.getChildAt(i)
            val shouldChange = lastVisibleChild == null ||
                    view.right > lastVisibleChild.right
            if (shouldChange && view.left <= right) {
                if (childClass == null || childClass.isInstance(view)) {
                    lastVisibleChild = view
                }
            }
        }
        return lastVisibleChild
    }

    /**
     * Keeps the child with the smallest left edge among those whose right edge reaches scrollX
     * plus width. Example: with scrollX 1080 and width 1080 the bound is 2160, so of the children
     * above the second and third qualify and the second wins.
     */
    override fun <T : View> getFirstVisibleChild(childClass: Class<T>?): View? {
        val left = pageContainer.scrollX
        val right = left + pageContainer.width
        var firstView: View? = null
        for (i in 0 until pageContainer.childCount) {
            val view = pageContainer.getChildAt(i)
            val shouldChange = firstView == null ||
                    view.left < firstView.left
            if (shouldChange && view.right >= right) {
                if (childClass == null || childClass.isInstance(view)) {
                    firstView = view
                }
            }
        }
        return firstView
    }

    override fun isChildCompletelyVisible(child: View): Boolean {
        val right = pageContainer.scrollX + pageContainer.width
        val left = pageContainer.scrollX
        // Both bounds are inclusive, so a child exactly filling the viewport counts as completely
        // visible.
        return child.left >= left && child.right <= right
    }

    override fun findMaxVisiblePageInfo(): PageAdapter.PageInfo {
        return pageContainer.pageAdapter.mutablePageInfo
    }

    override fun getFirstVisiblePageInfo(): PageAdapter.PageInfo {
        return pageContainer.pageAdapter.mutablePageInfo
    }

    override fun findLastVisiblePageInfo(): PageAdapter.PageInfo {
        return pageContainer.pageAdapter.mutablePageInfo
    }

    /**
     * Integer division truncates toward zero: with visibleLength 1080, a scroll of 2500 gives 2
     * and a scroll of -500 gives 0. A visibleLength of 0 throws ArithmeticException.
     */
    override fun getPositionByScroll(scroll: Int): Int {
        return scroll / pageContainer.visibleLength
    }

    override fun isCurrentPageSupportBookmark(): Boolean = pageContainer.currentPageView != null

    override fun hideCurrentPageBookmark(hide: Boolean) {
        val currentPageView = pageContainer.currentPageView ?: return
        currentPageView.page?.let {page ->
            if (page.isHideBookmark != hide) {
                page.isHideBookmark = hide
                currentPageView.invalidate()
            }
        }
    }

    override fun setCurrentPageBookmark(bookmark: Boolean, hide: Boolean) {
        val currentPageView = pageContainer.currentPageView ?: return
        currentPageView.page?.let { page ->
            page.submitBookmark(bookmark)
            if (!hide) page.isHideBookmark = true
            currentPageView.invalidate()
        }
    }

    override fun isCurrentPageBookmark(): Boolean {
        // A null page view or page yields false.
        return pageContainer.currentPageView?.page?.isBookmark ?: false
    }
}
