/*
 * Holds a book's author-published review list on top of ReviewList. Before the inherited response
 * handling, it saves the author and records them as the book's KOL author in BookExtra. List info
 * stores synckey and total count under an id derived from ReviewItem, this class and the book id.
 * clearAll is overridden to do nothing, so inherited clearing never runs for this list.
 */
package com.tencent.calvaza.book.kol.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewList
import com.tencent.calvaza.review.model.domain.ReviewItem
import kotlin.jvm.JvmStatic

open class KOLReviewList : ReviewList() {
    /**
     * This value differs from the one the chapter subclass returns.
     */
    override fun getReviewListAttr(): Int {
        return 524288
    }

    var author: User? = null

    var bookId: String? = null

    override fun handleResponse(db: SQLiteDatabase): Boolean {
        // The local copy allows a smart cast, and the author is saved only when bookId is also
        // present.
        val author = author
        if (author != null && bookId != null) {
            author.updateOrReplace(db)
            val bookExtra = BookExtra()
            bookExtra.setBookId(bookId)
            // The saved BookExtra carries just the book id and a one-element author list.
            bookExtra.kolAuthors = listOf<User>(author)
            bookExtra.updateOrReplace(db)
        }
        // Inherited handling runs in every case, even without an author or book id.
        return super.handleResponse(db)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val bookId = bookId
        if (bookId != null) {
            val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(bookId))
            listInfo.setSynckey(synckey)
            listInfo.totalCount = totalCount
            listInfo.updateOrReplace(db)
        }
    }

    override fun clearAll(db: SQLiteDatabase) {
        // do nothing
    }

    companion object {
        /**
         * JvmStatic lets Java callers call KOLReviewList.generateListInfoId directly.
         */
        @JvmStatic
        fun generateListInfoId(bookId: String): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, KOLReviewList::class.java, bookId)
        }
    }
}
