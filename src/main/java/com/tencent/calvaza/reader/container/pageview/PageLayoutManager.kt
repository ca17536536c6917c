/*
 * Defines the layout queries a page container relies on: visible children, page info for visible
 * pages, mapping a scroll offset to a position, and the current page's bookmark state. Subclasses
 * supply the orientation-specific answers and share pageContainer as a protected property.
 */
package com.tencent.calvaza.reader.container.pageview

import android.view.View

abstract class PageLayoutManager(protected val pageContainer: PageContainer) {
    abstract fun <T : View> getFirstVisibleChild(childClass: Class<T>?): View?

    abstract fun <T : View> getLastVisibleChild(childClass: Class<T>?): View?

    abstract fun isChildCompletelyVisible(child: View): Boolean

    open fun computeScrollOffset(offset: Int): Int {
        TODO("not implemented")
    }

    abstract fun findMaxVisiblePageInfo(): PageAdapter.PageInfo

    /**
     * Delegates to getFirstVisiblePageInfo, so subclasses change this result by overriding that
     * method.
     */
    fun findFirstVisiblePageInfo(): PageAdapter.PageInfo {
        return getFirstVisiblePageInfo()
    }

    abstract fun getPositionByScroll(scroll: Int) : Int

    open fun findFirstCompletelyVisibleCharPos(): CharPosition {
        TODO("not implemented")
    }

    /**
     * Reads the adapter's mutablePageInfo directly, whatever the subclass returns from its own
     * lookups.
     */
    fun getNewestPageInfo(): PageAdapter.PageInfo {
        return pageContainer.pageAdapter.mutablePageInfo
    }

    abstract fun getFirstVisiblePageInfo(): PageAdapter.PageInfo

    abstract fun findLastVisiblePageInfo(): PageAdapter.PageInfo
    /**
     * No-op by default; only subclasses that override it change bookmark visibility.
     */
    open fun hideCurrentPageBookmark(hide: Boolean) {}
    abstract fun isCurrentPageSupportBookmark(): Boolean
    abstract fun setCurrentPageBookmark(bookmark: Boolean, hide: Boolean)
    abstract fun isCurrentPageBookmark(): Boolean
}
