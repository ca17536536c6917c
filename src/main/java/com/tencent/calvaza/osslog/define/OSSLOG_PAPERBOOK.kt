/*
 * Writes a paper-book log record. super.append first emits the inherited part. Eight fields
 * follow, comma-separated, in this fixed order: bookId, skuId, num, plural, source, action,
 * dataType and value. Nullable strings are written as empty text, so a null field still keeps its
 * column. The companion holds the named string values, grouped by screen in its comments.
 */
package com.tencent.calvaza.osslog.define

import com.tencent.calvaza.osslog.base.OssBaseItem

/**
 * 纸质书日志
 */
class OSSLOG_PAPERBOOK : OssBaseItem(OSSLOGID) {

    var bookId: String? = null
    var skuId: String? = null
    /**
     * num and plural are Int fields that default to 0, so when unset they print "0" rather than
     * empty text.
     */
    var num: Int = 0
    var plural: Int = 0
    var source: String? = null
    var action: String? = null
    var dataType: String? = null
    var value: Int = 0

    /**
     * Example: with bookId "b1", skuId null, num 2 and everything else left at its default, the
     * text after the inherited part is ",b1,,2,0,,,,0".
     */
    override fun append(sb: StringBuilder): StringBuilder {
        // builder is whatever super.append returns; each later append extends that same object,
        // and it is what gets returned.
        val builder = super.append(sb)
        builder.append(",")
        builder.append(bookId ?: "")
        builder.append(",")
        builder.append(skuId ?: "")
        builder.append(",")
        builder.append(num)
        builder.append(",")
        builder.append(plural)
        builder.append(",")
        builder.append(source ?: "")
        builder.append(",")
        builder.append(action ?: "")
        builder.append(",")
        builder.append(dataType ?: "")
        builder.append(",")
        builder.append(value)
        return builder
    }

    companion object {
        /* 购买tab下书城对应书籍来源 */
        const val SEARCH_RESULT: String = "searchResult"
        const val AUTHOR_WORK: String = "authorWorks"
        const val PUBLISHER_WORKS: String = "publisherWorks"
        const val READER_PURCHASE_VIEW: String = "readerPurchaseView"
        /* 书城详情购买 */
        const val BOOK_DETAIL_SUBSCRIBE: String = "bookDetailSubscribe"
        const val BOOK_DETAIL_BUY: String = "bookDetailBuy"
        const val BOOK_DETAIL_PRICE: String = "bookDetailPrice"
        /* 书城icon和简介吸顶 */
        const val BOOK_DETAIL_INTRO: String = "bookDetailIntro"
        const val BOOK_DETAIL_CATALOG: String = "bookDetailCatalog"
        const val BOOK_DETAIL_COPYRIGHT: String = "bookDetailCopyright"
        const val BOOK_DETAIL_RATE: String = "bookDetailRate"

        const val TRAIL_BOOK_DETAIL_READ: String = "trail_book_detail_read"
        const val TRAIL_BOOK_DETAIL: String = "trail_book_detail"
        const val TRAIL_BOOK_DETAIL_CART: String = "trail_book_detail_cart"
        const val TRAIL_BOOK_DETAIL_BUY: String = "trail_book_detail_buy"
        const val TRAIL_BOOK_FINISH_TRAIL_PAPER: String = "trail_book_finish_trail_paper"
        const val TRAIL_BOOK_FINISH_TRAIL_SUBSCRIBE: String = "trail_book_finish_trail_subscribe"
        const val TRAIL_BOOK_FINISH_TRAIL: String = "trail_book_finish_trail"

        /* 想读列表弹层 */
        const val READER_POP_UP: String = "readerPopUp"

        /* 非会员作品弹层 */
        const val READER_BUY_DIALOG = "readerBuyDialog"
        const val READER_BUY_DIALOG_MEMBER_BUY = "readerBuyDialogMemberBuy"
        const val READER_BUY_DIALOG_MEMBER_RECEIVE = "readerBuyDialogMemberReceive"
        const val READER_BUY_DIALOG_BOOK_BUY = "readerBuyDialogBookBuy"

        /* 首次购买引导 */
        const val PAPER_FIRST_BOOK_DETAIL_BROWSE_CART = "paper_first_book_detail_browse_cart"
        const val PAPER_FIRST_BOOK_DETAIL_ADD_CART = "paper_first_book_detail_add_cart"
        const val PAPER_FIRST_BOOK_DETAIL_BUY = "paper_first_book_detail_buy"

        const val FINISH_TRAIL_PAPER = "finish_trail_paper"
        const val FINISH_TRAIL_EBOOK = "finish_trail_ebook"
        const val FINISH_TRAIL_MCARD = "finish_trail_mcard"
        const val FINISH_TRAIL = "finish_trail"

        /**
         * Private, so only this class uses the id, through the OssBaseItem constructor call in the
         * header.
         */
        private val OSSLOGID = 80001009
    }
}
