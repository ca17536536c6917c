/*
 * Newest-review list for a book that keeps its sync state under TopBookReviewList's list info id
 * rather than one of its own. Before the base handleResponse runs, a positive synckey that differs
 * from the stored one marks the list for clearing. clearAll then deletes the book's top reviews.
 */
package com.tencent.calvaza.review.book.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewList
import com.tencent.calvaza.review.model.domain.ReviewItem

class NewestBookReviewList internal constructor() : ReviewList() {
    var bookId: String? = null
    override fun clearAll(db: SQLiteDatabase) {
        bookId?.let { WRKotlinService.of(BookReviewListService::class.java).deleteAllBookTopReview(it) }
    }

    override fun handleResponse(db: SQLiteDatabase): Boolean {
        val bookId = bookId
        // A null bookId, or a synckey of zero or less, leaves isClearAll unchanged.
        if (bookId != null && synckey > 0) {
            val info = WRKotlinService.of(ListInfoService::class.java).getListInfo(TopBookReviewList.generateListInfoId(bookId))
            // If the stored synckey is 100, a response of 120 clears the list, while a response of
            // 100 keeps it.
            isClearAll = synckey > 0 && info.synckey != synckey
        }
        return super.handleResponse(db)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val bookId = bookId
        if (bookId != null) {
            // Unlike the friends lists, hasMore is saved as well.
            val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(TopBookReviewList.generateListInfoId(bookId))
            listInfo.synckey = synckey
            listInfo.hasMore = hasMore
            listInfo.totalCount = totalCount
            listInfo.updateOrReplace(db)
        }
    }

    override fun getReviewListAttr() = 4194304

    companion object {
        fun generateListInfoId(bookId: String): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, NewestBookReviewList::class.java, bookId)
        }
    }
}
