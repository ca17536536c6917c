/*
 * Builds the title and subtitle strings for a book's last page. The title depends only on whether
 * sequenceFinished is null. The subtitle is a shelf hint, a read-time text, a purchase hint or
 * empty, chosen from the next-book and pause flags, the read requirement and the book's payment
 * state.
 */
package com.tencent.calvaza.reader.container.pageview

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.WRUIUtil

class LastPageTitleHelper {
    companion object {
        fun makeTitleText(sequenceFinished: Boolean?): String {
            return when (sequenceFinished) {
                // True and false give the same text; only null selects the other.
                true, false -> "全书完"
                null -> "未完待续"
            }
        }

        fun makeSubTitleText(book: Book, hasNextBook: Boolean?, inPause: Boolean, readRequired: Int?): String {
            // Only an explicit false counts here; a null hasNextBook falls through to the
            // read-time branch. The shelf check uses ShelfService.isBookInMyShelf for the book id.
            return if (hasNextBook == false && !inPause) {
                    if (WRKotlinService.of(ShelfService::class.java).isBookInMyShelf(book.bookId)) "阅读全部内容后，可标记读完本书" else "加入书架并阅读全部内容后，可标记读完本书"
            } else {
                readRequired?.let {
                    if (WRUIUtil.formatReadTime(it, " ").isNotEmpty()) {
                        "阅读 " + WRUIUtil.formatReadTime(it, " ")
                    } else {
                        if (BookHelper.isBuyUnitBook(book) && !BookHelper.isPaid(book)) "购买后可阅读全本" else ""
                    }
                } ?: run {
                    return if (BookHelper.isBuyUnitBook(book) && !BookHelper.isPaid(book)) "购买后可阅读全本" else ""
                }
            }
        }
    }
}
