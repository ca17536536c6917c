/*
 * Logs a status change to NORMAL_SOLDOUT for a book only when BookHelper reports it as sold out,
 * and logs nothing for other books.
 */
package com.tencent.calvaza

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import kotlin.jvm.functions.Function1

object SoldOutBookLogger : Function1<Book, Unit> {
    override fun invoke(book: Book) {
        if (BookHelper.isSoldOut(book)) {
            OsslogCollect.logBookStatusChange(book.bookId,
                    "NORMAL_SOLDOUT")
        }
    }
}
