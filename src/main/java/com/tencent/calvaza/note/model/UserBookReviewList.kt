/*
 * Review list fetched for one user and one book. It reuses ReviewList's handling and changes only
 * the list attribute and how the sync state is saved. handleSaveListInfo stores synckey, hasMore
 * and totalCount in a list-info record keyed by both the user vid and the book id.
 */
package com.tencent.calvaza.note.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewList
import com.tencent.calvaza.review.model.domain.ReviewItem

class UserBookReviewList : ReviewList() {
    var bookId: String? = null
    var userVid: String? = null

    override fun getReviewListAttr(): Int {
        return 256
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // Both values form the record id; if either one is null, nothing is saved.
        val userVid = this.userVid ?: return
        val bookId = this.bookId ?: return
        val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(userVid, bookId))
        listInfo.synckey = this.synckey
        listInfo.hasMore = hasMore
        listInfo.totalCount = totalCount
        listInfo.updateOrReplace(db)
    }

    companion object {

        const val FAKE_BOOK_ID = "no_book"

        /**
         * Adds userVid and bookId to the class-based id, so each user and book pair gets its own
         * record.
         */
        fun generateListInfoId(userVid: String, bookId: String): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, UserBookReviewList::class.java, userVid, bookId)
        }
    }
}
