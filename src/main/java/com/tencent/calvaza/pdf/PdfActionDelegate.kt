/*
 * Gives the PDF action bar access to the book, its page position and navigation without depending
 * on layout. The shelf, membership and back actions default to no-ops. The status bar toggles are
 * routed through the ReaderWatcher watcher.
 */
package com.tencent.calvaza.pdf

import com.tencent.calvaza.book.watcher.ReaderWatcher
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import moai.core.watcher.Watchers

/**
 * 提供 actionbar 相关操作的实现，不提供布局等显示相关的东西
 */

interface PdfActionDelegate {

    val book: Book

    fun getBookExtra(): BookExtra?

    fun getFragment(): CalvaZaFragment

    val currentPage: Int

    val pageCount: Int

    fun isBookInMyShelf(): Boolean

    fun refreshFont(type: Int)

    /**
     * Page turns are not animated unless the caller passes true.
     */
    fun turnToPage(page: Int, animation: Boolean = false)

    fun scrollCatalog(show: Boolean, state: PdfCatalogLayout.STATE?)

    fun clickShelfButton() {}

    fun gotoBuyMemberShip() {}

    fun popbackFragment() {}

    fun showStatusBar() {
        // Passing false to fullscreen makes the status bar visible, and hideStatusBar passes true.
        Watchers.of(ReaderWatcher::class.java).fullscreen(false)
    }

    fun hideStatusBar() {
        Watchers.of(ReaderWatcher::class.java).fullscreen(true)
    }
}
