/*
 * Handles horizontal paging, where one page view at a time fills the container. The page position
 * is the horizontal scroll divided by the visible length. A view counts as fully visible only when
 * it lies inside the scrollX window. Both visible-page queries return the adapter's shared mutable
 * page info. Bookmark calls act on the container's current page view and its page, do nothing when
 * either is missing, and invalidate the view so the change is redrawn.
 */
package com.tencent.calvaza.reader.container.pagecontainer

import android.view.View
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.domain.Page

class HorizontalPageLayoutManager(
        pageContainer: PageContainer
) : PageLayoutManager(pageContainer) {
    override fun getFirstVisiblePageViewOffset(): Int {
        return 0
    }

    override fun isChildCompletelyVisible(view: View): Boolean {
        return view.left >= pageContainer.scrollX && view.right <= pageContainer.scrollX + pageContainer.width
    }

    override fun getPositionByScroll(scroll: Int): Int {
        // Integer division rounds down: with visibleLength 1080, a scroll of 2500 gives position
        // 2.
        return scroll / pageContainer.visibleLength
    }

    override fun findFirstVisiblePageInfo(): BasePageContainer.PageInfo {
        return pageContainer.pageAdapter.mutablePageInfo
    }

    override fun findMaxVisiblePageInfo(): BasePageContainer.PageInfo {
        return pageContainer.pageAdapter.mutablePageInfo
    }

    override fun isCurrentPageSupportBookmark(): Boolean {
        return pageContainer.currentPageView != null
    }

    override fun isCurrentPageBookmark(): Boolean {
        val pageView = pageContainer.currentPageView
        if (pageView != null) {
            val page = pageView.page
            if (page != null) {
                return page.isBookmark
            }
        }
        return false
    }

    override fun setCurrentPageBookmark(bookmark: Boolean, showImmediately: Boolean) {
        val pageView = pageContainer.currentPageView ?: return
        val page = pageView.page ?: return
        page.submitBookmark(bookmark)
        // When not shown immediately, the bookmark is still submitted but the page is flagged as
        // hidden, until hideCurrentPageBookmark(false) clears that flag.
        if (!showImmediately) {
            page.isHideBookmark = true
        }
        pageView.invalidate()
    }

    override fun hideCurrentPageBookmark(hideBookmark: Boolean) {
        val pageView: PageView = pageContainer.currentPageView ?: return
        val page: Page = pageView.page ?: return
        if (page.isHideBookmark != hideBookmark) {
            page.isHideBookmark = hideBookmark
            pageView.invalidate()
        }
    }
}
