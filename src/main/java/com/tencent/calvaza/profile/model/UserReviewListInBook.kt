/*
 * A review list of one user's reviews inside one book. Its list-info id combines userVid, bookId
 * and the review types, while clearing deletes by user and book alone. The attribute is fixed
 * whatever the types are.
 */
package com.tencent.calvaza.profile.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewList
import com.tencent.calvaza.review.model.domain.ReviewItem

import java.util.ArrayList

class UserReviewListInBook : ReviewList() {

    var userVid: String? = null
    var bookId: String? = null
    /**
     * Part of the list-info id; order does not matter because generateListInfoId sorts it first.
     */
    val reviewTypes: MutableList<Int> = ArrayList()

    override fun getReviewListAttr(): Int = 16777216

    override var resetData: Boolean
        get() = isClearAll
        set(resetData) {
            isClearAll = resetData
        }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val infoService = WRKotlinService.of(ListInfoService::class.java)
        val listInfo = infoService.getListInfo(generateListInfoId(userVid, bookId, reviewTypes))
        listInfo.synckey = synckey
        listInfo.totalCount = totalCount
        listInfo.hasMore = hasMore
        listInfo.updateOrReplace(db)
    }

    /**
     * Deletion is keyed only by userVid and bookId, so reviewTypes plays no part in what is
     * removed.
     */
    override fun clearAll(db: SQLiteDatabase) {
        val userReviewListService = WRKotlinService.of(UserReviewListService::class.java)
        userReviewListService.deleteAllUserWonderReviewInBook(userVid, bookId)
    }

    companion object {

        /**
         * Types [3, 1] and [1, 3] both become "1,3" and so share one id; an empty list gives an
         * empty string, and a null userVid or bookId becomes an empty string.
         */
        fun generateListInfoId(userVid: String?, bookId: String?, reviewTypes: List<Int>): String {
            val actualBookId = bookId ?: ""
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, UserReviewListInBook::class.java, userVid ?: "", actualBookId, reviewTypes.sorted().joinToString(separator = ","))
        }
    }
}
