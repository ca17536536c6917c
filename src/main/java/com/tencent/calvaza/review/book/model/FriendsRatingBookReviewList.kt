/*
 * Friends' rating list for a book. It reuses the sorting and reset of FriendsBookReviewList but
 * saves synckey and total count under its own list info id, built from this class, so it keeps
 * sync state apart from the plain friends list.
 */
package com.tencent.calvaza.review.book.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.domain.ReviewItem

class FriendsRatingBookReviewList internal constructor() : FriendsBookReviewList() {
    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val book = book
        if (book != null) {
            val service = WRKotlinService.of(ListInfoService::class.java)
            val listInfo = service.getListInfo(generateListInfoId(book.bookId))
            listInfo.synckey = synckey
            listInfo.totalCount = totalCount
            listInfo.updateOrReplace(db)
        }
    }

    companion object {
        @JvmStatic
        fun generateListInfoId(bookId: String): String {
            // The class token in the id is what separates it from FriendsBookReviewList's id for
            // the same bookId.
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, FriendsRatingBookReviewList::class.java, bookId)
        }
    }
}
