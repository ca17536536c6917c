/*
 * Contract for the container side of paging. It exposes page views by page number or coordinate,
 * the first, last and visible pages and chapters, scroll state and layout mode. The single-page
 * members such as currentPage and currentPageView are deprecated in favour of the visible-array
 * forms, since vertical and double-page layouts show several pages at once. Its default members
 * derive a real book position and a list of real chapters from the abstract ones.
 */
package com.tencent.calvaza.reader.container.pagecontainer

import android.view.View
import android.view.ViewGroup
import com.tencent.calvaza.book.model.BookPosition
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.pageview.PageViewInf
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl

interface PageLayoutManagerAction {

    fun getNextPageView(page: Int): PageView?

    fun getPrevPageView(page: Int): PageView?

    fun getFirstView(): View?

    fun getLastView(): View?

    fun getViewAtY(y: Int): View?

    fun getPageViewAtPosition(x: Int, y: Int): PageView?

    val pageContainer: ViewGroup

    val currentDataPage: Int

    @Deprecated("竖排和双排下会有多页可见", replaceWith = ReplaceWith("visiblePages"))
    val currentPage: Int

    val firstPage: Int

    val lastPage: Int

    /**
     * These default getters cast the first or last view and yield null when it is not a PageView.
     */
    val firstPageView: PageView?
        get() = getFirstView() as? PageView

    val lastPageView: PageView?
        get() = getLastView() as? PageView

    @Deprecated("竖排和双排下会有多章可见", replaceWith = ReplaceWith("visibleChapters"))
    val currentChapterUid: Int

    val currentScreen: Int

    val isScrolling: Boolean

    val isVerticalScroll: Boolean

    val isDoublePageLayout: Boolean

    val firstChapterUid: Int

    val lastChapterUid: Int

    val visiblePages: IntArray?

    val visibleChapters: IntArray?

    val showMultiPage: Boolean

    val firstVisiblePageViewOffset: Int

    val pageForWritingReview: PageView?

    val allPageViewInf: List<PageViewInf>
    val visibleViews: Array<View>?

    fun isChildCompletelyVisible(child: View): Boolean

    fun findFirstVisiblePageInfo(): BasePageContainer.PageInfo

    fun findMaxVisiblePageInfo(): BasePageContainer.PageInfo

    fun findFirstCompletelyVisibleCharPos(): CharPosition

    fun findMiddleVisibleCharPos(): CharPosition?

    val nearByRealPosition: BookPosition? get() {
        // Only the first view decides the result. A head virtual chapter maps to offset 0 of the
        // cursor's first chapter, and a tail virtual chapter to offset 0 of its last chapter. A
        // real chapter keeps its own char offset. Any other uid, a null page or a view that is not
        // a PageViewInf gives null.
        val firstView = getFirstView()
        if (firstView is PageViewInf) {
            val firstPage = firstView.page
            if (firstPage != null) {
                return if (VirtualPage.isHeadVirtualUid(firstPage.chapterUid)) {
                    val chapterInfo = firstPage.cursor.chapters().firstOrNull()
                    chapterInfo?.id?.let {
                        BookPosition(it, 0)
                    }
                } else if (VirtualPage.isTailVirtualUid(firstPage.chapterUid)) {
                    val chapterInfo = firstPage.cursor.chapters().lastOrNull()
                    chapterInfo?.id?.let {
                        BookPosition(it, 0)
                    }
                } else if (WRReaderCursorImpl.isRealChapterUid(firstPage.chapterUid)) {
                    BookPosition(firstPage.chapterUid, firstPage.charPos)
                } else null
            }
        }
        return null
    }

    fun getVisibleRealChapters(): IntArray? {
        val visibleChapters = visibleChapters ?: return null
        // Virtual chapter uids are dropped. If none of the visible chapters is real, the result is
        // an empty array; null only means there are no visible chapters at all.
        return visibleChapters.filter { chapterUid -> WRReaderCursorImpl.isRealChapterUid(chapterUid) }.toIntArray()
    }

    @Deprecated("竖排和双排下会有多页可见", replaceWith = ReplaceWith("visibleViews"))
    val currentView: View?

    @Deprecated("竖排和双排下会有多页可见", replaceWith = ReplaceWith("visibleViews"))
    val currentPageView: PageView?
}
