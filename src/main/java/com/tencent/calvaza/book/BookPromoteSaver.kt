/*
 * Persists each promote that comes through BookPromoteTransformer. It logs sold-out status
 * changes, saves the book info and extra, and may trigger a version update. It also syncs the
 * nested promote record, then emits the promote itself as a Book.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.book.domain.BookPromote
import com.tencent.calvaza.giftservice.GiftService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.log.osslog.OsslogCollect

import rx.functions.Func1

internal class BookPromoteSaver(private val transformer: BookPromoteTransformer) : Func1<BookPromote?, Book?> {

    override fun call(promote: BookPromote?): Book? {
        if (promote != null) {
            // A promote with neither an author nor an intro yields null and nothing is saved.
            if (promote.author == null && promote.intro == null) {
                return null
            }
            when {
                BookHelper.isPermanentSoldOut(promote) -> OsslogCollect.logBookStatusChange(promote.bookId, "PERMANENT_SOLDOUT")
                BookHelper.isNormalSoldOut(promote) -> OsslogCollect.logBookStatusChange(promote.bookId, "NORMAL_SOLDOUT")
            }
            transformer.service.saveBookInfo(promote)
            transformer.service.saveBookExtra(promote, promote)
            // A version of 0 skips the update trigger.
            if (promote.version != 0) {
                transformer.service.tryToTriggerBookVersionUpdate(promote.bookId, promote.version.toString())
            }

            val bookPromote = promote.promote
            // With no book id, the nested promote is neither written nor deleted. Otherwise it is
            // stored under that id, or any stored promote for the book is deleted when none came
            // back.
            if (!promote.bookId.isNullOrEmpty()) {
                if (bookPromote != null) {
                    bookPromote.bookId = promote.bookId
                    bookPromote.updateOrReplace(transformer.service.writableDatabase)
                } else {
                    WRKotlinService.of(GiftService::class.java).deletePromoteByBookId(promote.bookId)
                }
            }
        }
        // A null input is returned as null.
        return promote
    }
}
