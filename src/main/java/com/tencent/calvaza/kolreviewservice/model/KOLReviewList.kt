/*
 * Handles a book's KOL review list response. It stores the author and saves sync state. The list
 * info record is keyed by bookId, and its synckey and totalCount are updated on each save. When
 * both author and bookId are present, handleResponse writes the author and a BookExtra naming them
 * before the inherited ReviewList handling runs.
 */
package com.tencent.calvaza.kolreviewservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewList

open class KOLReviewList : ReviewList() {

    var bookId : String? = null
    var author : User? = null

    override fun getReviewListAttr(): Int {
        return 0x80000
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // The property is copied to a local so Kotlin can smart-cast it to non-null; a mutable var
        // property cannot be smart-cast.
        val bookId = this.bookId
        if (bookId == null) {
            return
        }
        val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(bookId))
        listInfo.synckey = this.synckey
        listInfo.totalCount = this.totalCount
        listInfo.updateOrReplace(db)
    }

    /**
     * Writes the author and the book link first, then returns whatever ReviewList.handleResponse
     * returns.
     */
    override fun handleResponse(db: SQLiteDatabase): Boolean {
        val author = this.author
        val bookId = this.bookId
        if (author != null && bookId != null) {
            author.updateOrReplace(db)
            val bookExtra = BookExtra()
            bookExtra.bookId = bookId
            // The list holds only this one author, replacing any kolAuthors value that the saved
            // BookExtra had.
            bookExtra.kolAuthors = mutableListOf(author)
            bookExtra.updateOrReplace(db)
        }

        return super.handleResponse(db)
    }

    /**
     * Left empty on purpose, so a response clears nothing here.
     */
    override fun clearAll(db: SQLiteDatabase) {
        // do nothing
    }

    companion object {
        @JvmStatic
        fun generateListInfoId(bookId: String): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, KOLReviewList::class.java, bookId)
        }
    }
}
