/*
 * Review list that saves its sync state per user and book. handleSaveListInfo writes synckey,
 * hasMore and totalCount to the list info whose id combines userVid and bookId. It writes nothing
 * if either value is null.
 */
package com.tencent.calvaza.noteservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewList

class UserBookReviewList : ReviewList() {
    var userVid : String? = null
    var bookId: String? = null
    override fun handleSaveListInfo(db: SQLiteDatabase) {

        userVid?.let { userVid ->
            bookId?.let { bookId ->
                val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(userVid, bookId))
                listInfo.synckey = synckey
                listInfo.hasMore = hasMore
                listInfo.totalCount = totalCount
                listInfo.updateOrReplace(db)
            }

        }
    }

    companion object{
        const val FAKE_BOOK_ID = "no_book"

        /**
         * The id depends on both values, so each user and book pair keeps separate sync state.
         */
        fun generateListInfoId(userVid: String, bookId: String): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, UserBookReviewList::class.java, userVid, bookId)
        }
    }


    override fun getReviewListAttr(): Int = 256
}
