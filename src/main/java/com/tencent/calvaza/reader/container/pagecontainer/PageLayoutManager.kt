/*
 * Base for orientation-specific layout strategies that answer scroll-to-position, visibility and
 * bookmark questions against a shared PageContainer. Subclasses must implement the abstract
 * queries. By default the middle char lookup returns null, the first-char and scroll-offset
 * methods throw, and hiding a bookmark does nothing.
 */
package com.tencent.calvaza.reader.container.pagecontainer

import android.view.View

abstract class PageLayoutManager(
        protected val pageContainer: PageContainer
) {

    abstract fun getPositionByScroll(scroll: Int): Int

    open fun findMiddleVisibleCharPos(): CharPosition? {
        return null
    }

    open fun findFirstCompletelyVisibleCharPos(): CharPosition {
        TODO("not implemented")
    }

    open fun computeScrollOffset(dy: Int): Int {
        TODO("not implemented")
    }

    abstract fun findFirstVisiblePageInfo(): BasePageContainer.PageInfo

    abstract fun findMaxVisiblePageInfo(): BasePageContainer.PageInfo

    abstract fun getFirstVisiblePageViewOffset(): Int

    abstract fun isChildCompletelyVisible(view: View): Boolean

    abstract fun isCurrentPageSupportBookmark(): Boolean

    abstract fun isCurrentPageBookmark(): Boolean

    abstract fun setCurrentPageBookmark(bookmark: Boolean, showImmediately: Boolean)

    open fun hideCurrentPageBookmark(hideBookmark: Boolean) {}
}
