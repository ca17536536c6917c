/*
 * Friend rating review list. It inherits the sort rows, attribute 8 and the reset that deletes
 * every friend review of the book, but stores its synckey and total count under its own list info
 * id. It therefore syncs apart from the plain friend list.
 */
package com.tencent.calvaza.bookreviewlistservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

class FriendsRatingBookReviewList : FriendsBookReviewList() {


    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val book = book ?: return
        val listInfoService = WRKotlinService.of(ListInfoService::class.java)
        val listInfo = listInfoService.getListInfo(generateListInfoId(book.bookId))
        listInfo.synckey = synckey
        listInfo.setTotalCount(totalCount)
        listInfo.updateOrReplace(db)
    }

    companion object {
        @JvmStatic
        fun generateListInfoId(bookId: String): String {
            return IncrementalDataList.generateListInfoId(
                    ReviewItem::class.java,
                    FriendsRatingBookReviewList::class.java, bookId)
        }
    }
}
