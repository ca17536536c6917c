/*
 * Lists the special, non-text pages a reader can show and gives each entry three integer codes
 * derived from its ordinal: a view page, a data page and a chapter uid, each in its own band near
 * Int.MIN_VALUE. The companion converts between these codes and looks entries up through a
 * SparseArray keyed by view code. Given a WRReaderCursor, it also decides which head pages and
 * tail pages are shown. Head-page helpers walk headVirtualPages in order and count only entries
 * whose canShow is true, so a head page's index depends on which earlier entries are shown for
 * that book.
 */
package com.tencent.calvaza.reader.cursor

import android.util.SparseArray
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.pay.fragment.MemberShipPresenter

/**
 * 虚拟页码：<br/>
 * 数据页码（data）
 *
 * 章节序号（uid）
 *
 * 阅读页码（view）
 *
 * 三种页码各占 Int.MIN_VALUE 附近一段互不重叠的区间，可互相换算。
 */

public enum class VirtualPage {
    UNLOAD,
    LOADING,
    PAY,

    TRIAL{
        // Shown only for a trial paper book whose free chapters reach the last chapter's sequence;
        // with no chapters the comparison is against Int.MAX_VALUE, so it holds only when
        // maxFreeChapter is Int.MAX_VALUE.
        override fun canShow(cursor: WRReaderCursor): Boolean {
            if (BookHelper.isTrailPaperBook(cursor.book)) {
                val freeChapter = cursor.book.maxFreeChapter
                return freeChapter >= (cursor.chapters().lastOrNull()?.sequence ?: Int.MAX_VALUE);
            }
            return false
        }

        override fun progress(): Int {
            return 100;
        }
    },
    READ,
    ERROR,
    SOLDOUT,
    PERMANENT_SOLDOUT,
    QUOTE,
    QUOTE_READ,
    QUOTE_PAY,
    BOOK_HEADER_LOADING,

    LAST_PAGE {
        // The checks run in order: trial paper books never get it and upload books always do. MP
        // article books, presale books, and unpaid, non-free buy-unit books without membership
        // free reading do not get it, and every other book does.
        override fun canShow(cursor: WRReaderCursor): Boolean {
            val book = cursor.book
            return if (BookHelper.isTrailPaperBook(book)) {
                false;
            } else if (BookHelper.isUploadBook(book)) {
                true
            } else if (BookHelper.isMPArticleBook(book)
                || BookHelper.isPreSell(book)
                || (!BookHelper.isPaid(book)
                        && BookHelper.isBuyUnitBook(book)
                        && !BookHelper.isFree(book)
                        && !MemberShipPresenter.canBookFreeReading(book, cursor.bookExtra))) {
                false;
            } else {
                true;
            }

        }

        override fun progress(): Int {
            return 100;
        }
    },
    BOOK_COVER{
        override fun canJump(): Boolean {
            return true;
        }

        // Always shown and first in headPages, so for every book the cover is head page 0; it is
        // also the only entry whose canJump returns true.
        override fun canShow(cursor: WRReaderCursor): Boolean {
            return true;
        }
    },
    BOOK_INTRODUCTION{
        // Shown when any of lPushName, aiSummary or intro is non-empty; a null value counts as
        // empty.
        override fun canShow(cursor: WRReaderCursor): Boolean {
            val book = cursor.book
            var hasValue = !book.lPushName.isNullOrEmpty()
            hasValue = hasValue
                    ||  !book.aiSummary.isNullOrEmpty()
                    ||  !book.intro.isNullOrEmpty()
            return hasValue
        }
    },
    BOOK_FLYLEAF{
        // Never shown, so the head-page helpers skip this entry and the two signature entries when
        // counting or indexing.
        override fun canShow(cursor: WRReaderCursor): Boolean {
            return false;
        }
    },
    BOOK_SIGNATURE{
        override fun canShow(cursor: WRReaderCursor): Boolean {
            return false;
        }
    },
    AUTHOR_SIGNATURE{
        override fun canShow(cursor: WRReaderCursor): Boolean {
            return false;
        }
    },
    EMPTY_PAGE,
    // Pay page of a chapter read inside a story detail (PageAdapter shows StoryPayPageView);
    // kept last so the ordinals, and so the page values, of the pages above stay as they were.
    STORY_PAY,
    ;

    // 阅读页码从 Int.MIN_VALUE + 30000 起按 ordinal 递增
    private val view = ordinal - 2147453648;

    /**
     * Entries that don't override this are never counted among shown head or tail pages.
     */
    open fun canShow(cursor: WRReaderCursor): Boolean {
        return false;
    }

    open fun canJump(): Boolean {
        return false;
    }

    /**
     * Only TRIAL and LAST_PAGE override this, both reporting 100.
     */
    open fun progress(): Int {
        return 0;
    }

    public fun view() = view
    public fun data() = view2data(view)
    public fun chapterUid() = view2uid(view)

    /**
     * True only when both the uid and the data code match this entry.
     */
    public fun `is`(uid: Int, data: Int): Boolean {
        return chapterUid() == uid && data() == data
    }



    public companion object {

        /**
         * The data band is the open interval from Int.MIN_VALUE + 20000 to Int.MIN_VALUE + 30000.
         */
        @JvmStatic
        public fun isVirtualDataPage(page: Int): Boolean = page > -2147463648 && page < -2147453648
        /**
         * Subtracting 10000 moves a code from the data band to the uid band, as view2data does
         * from the view band to the data band.
         */
        @JvmStatic
        public fun data2uid(page: Int): Int = page - 10000
        @JvmStatic
        public fun view2data(page: Int): Int = page - 10000

        @JvmStatic
        public fun view2real(cursor: WRReaderCursor,page: Int): Int {
            var real = 0
            headVirtualPages.forEach { vp->
                if (vp.canShow(cursor)) {
                    if (vp.view == page) {
                        return real;
                    }
                    real++;
                }
            }
            return -1;
        }

        @JvmStatic
        public fun addHeaderPageIfNeeded(cursor: WRReaderCursor, viewPage: Int, config: ReadConfigInterface) : Int {
            if (!config.addVirtualPage) {
                return viewPage;
            }
            return if (isVirtualViewPage(viewPage)) {
                view2real(cursor, viewPage)
            } else {
                viewPage + headVirtualPages(cursor)
            }
        }

        @JvmStatic
        public fun minusHeaderPageIfNeeded(cursor: WRReaderCursor, viewPage: Int, config: ReadConfigInterface) : Int {
            if (!config.addVirtualPage) {
                return viewPage;
            }
            return real2page(cursor,viewPage)?.view()?:(viewPage - headVirtualPages(cursor))
        }

        /**
         * The uid band is the open interval from Int.MIN_VALUE + 10000 to Int.MIN_VALUE + 20000;
         * the view band below runs from Int.MIN_VALUE + 30000 to Int.MIN_VALUE + 40000.
         */
        @JvmStatic
        public fun isVirtualUid(chapterUid: Int): Boolean = chapterUid < -2147463648 && chapterUid > -2147473648
        @JvmStatic
        public fun isVirtualViewPage(page: Int): Boolean = page < -2147443648 && page > -2147453648
        @JvmStatic
        public fun data2view(page: Int): Int = page+10000
        @JvmStatic
        public fun uid2view(page: Int): Int = page+20000
        @JvmStatic
        public fun view2uid(page: Int): Int = page- 20000
        /**
         * These lookups return null for any code that belongs to no entry.
         */
        @JvmStatic
        public fun data(data: Int): VirtualPage? = byViews[data2view(data)]
        @JvmStatic
        public fun view(view: Int): VirtualPage? = byViews[view]
        @JvmStatic
        public fun uid(uid: Int): VirtualPage? = byViews[uid2view(uid)]

        private val byViews: SparseArray<VirtualPage> = SparseArray();
        /**
         * The companion's init runs after every entry is built, so each view value is set; codes
         * are distinct because ordinals are.
         */
        init {
            for (vp in values()) {
                byViews.put(vp.view, vp);
            }
        }

        @JvmStatic
        public fun isHeadVirtualPage(page: Int): Boolean {
            headVirtualPages.forEach { vp->
                if (vp.view == page) {
                    return true;
                }
            }
            return false;
        }

        @JvmStatic
        public fun isHeadVirtualUid(chapterUid: Int): Boolean {
            headVirtualPages.forEach { vp->
                if (vp.chapterUid() == chapterUid) {
                    return true;
                }
            }
            return false;
        }

        @JvmStatic
        public fun isTailVirtualPage(page: Int): Boolean {
            tailVirtualPages.forEach { vp->
                if (vp.view() == page) {
                    return true;
                }
            }
            return false;
        }
        /**
         * Runs the same check as isTailVirtualPage.
         */
        @JvmStatic
        public fun isTailVirtualViewPage(viewPage: Int): Boolean {
            tailVirtualPages.forEach { vp->
                if (vp.view() == viewPage) {
                    return true;
                }
            }
            return false;
        }

        @JvmStatic
        public fun isTailVirtualUid(chapterUid: Int): Boolean {
            tailVirtualPages.forEach { vp->
                if (vp.chapterUid() == chapterUid) {
                    return true;
                }
            }
            return false;
        }
        @JvmStatic
        public fun isTailPage(page: VirtualPage): Boolean {
            tailVirtualPages.forEach { vp->
                if (vp == page) {
                    return true;
                }
            }
            return false;
        }

        @JvmStatic
        public fun headVirtualPage(cursor: WRReaderCursor, page: Int): VirtualPage? {
            var p = page;
            headVirtualPages.forEach { vp ->
                if (vp.canShow(cursor)) {
                    if (p == 0) {
                        return vp;
                    }
                    p--;
                }
            }
            return null;
        }

        @JvmStatic
        public fun headVirtualUidToPage(cursor: WRReaderCursor, chapterUid: Int): Int {
            var p = 0;
            headVirtualPages.forEach { vp ->
                if (vp.canShow(cursor)) {
                    if (vp.chapterUid() == chapterUid) {
                        return p;
                    }
                    p++;
                }
            }
            return 0;
        }

        @JvmStatic
        public fun headVirtualPages(cursor: WRReaderCursor): Int {
            return countShowVirtualPages(cursor, headVirtualPages)
        }

        @JvmStatic
        public fun tailVirtualPages(cursor: WRReaderCursor): Int {
            return countShowVirtualPages(cursor, tailVirtualPages)
        }

        @JvmStatic
        private fun countShowVirtualPages(cursor: WRReaderCursor, pages: Array<VirtualPage>): Int {
            var count = 0;
            pages.forEach { vp ->
                if (vp.canShow(cursor)) {
                    count++;
                }
            }
            return count;
        }

        @JvmStatic
        public fun real2page(cursor: WRReaderCursor, pos: Int): VirtualPage? {
            var p = 0;
            headVirtualPages.forEach { vp ->
                if (vp.canShow(cursor)) {
                    if (p == pos) {
                        return vp;
                    }
                    p++;
                }
            }
            return null;
        }

        @JvmStatic
        public fun virtual2page(view: Int): VirtualPage? {
            headVirtualPages.forEach { vp ->
                if (vp.view == view) {
                    return vp;
                }
            }
            return null;
        }

        /**
         * The order here sets head-page indices. AUTHOR_SIGNATURE and EMPTY_PAGE are in neither
         * this list nor tailPages.
         */
        private val headPages = arrayOf(
            BOOK_COVER,
            BOOK_INTRODUCTION,
            BOOK_SIGNATURE,
            BOOK_FLYLEAF,
        );
        private val tailPages = arrayOf(
            TRIAL,
            LAST_PAGE,
        );

        public val headVirtualPages: Array<VirtualPage>
            get() = headPages
        public val tailVirtualPages: Array<VirtualPage>
            get() = tailPages;
    }
}
