/*
 * Review list for a single user and book. It is filled from the network and saved locally.
 * resetData is a direct view of isClearAll. A full reset deletes the flagged reviews through
 * UserReviewListService. The paging state (synckey, totalCount, hasMore) is written to a list-info
 * row whose id comes from userVid, bookId and reviewTypes, so these must be set before saving.
 */
package com.tencent.calvaza.userreviewlistservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewList

class UserReviewListInBook : ReviewList() {
    var userVid: String? = null
    var bookId: String? = null
    val reviewTypes: MutableList<Int> = ArrayList()
    /**
     * The same value is tested as Review.attr & 16777216 in UserReviewListService's queries and
     * passed to deleteReviews there.
     */
    override fun getReviewListAttr(): Int = 16777216

    override var resetData : Boolean
        get() {
            return isClearAll
        }
        set(value) {
            isClearAll = value
        }

    override fun clearAll(db : SQLiteDatabase) {
        // Deletion is delegated to the service and the passed db is not used here.
        WRKotlinService.of(UserReviewListService::class.java)
                .deleteAllUserWonderReviewInBook(userVid, bookId)
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // Fetches the list-info record for this list's id, copies the paging state into it, then
        // writes it with updateOrReplace.
        WRKotlinService.of(ListInfoService::class.java)
                .getListInfo(UserReviewListInBook.generateListInfoId(userVid, bookId, reviewTypes))
                .apply {
                    synckey = this@UserReviewListInBook.synckey
                    totalCount = this@UserReviewListInBook.totalCount
                    hasMore = this@UserReviewListInBook.hasMore
                }
                .updateOrReplace(db)
    }

    companion object {
        /**
         * Sorting makes the id independent of type order: [4, 1, 7] and [1, 4, 7] both yield
         * "1,4,7". A null userVid or bookId throws at the !! operator.
         */
        fun generateListInfoId(userVid: String?, bookId: String?, reviewTypes: List<Int>) : String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, UserReviewListInBook::class.java,
                    userVid!!, bookId!!, reviewTypes.sorted().joinToString(","))
        }
    }
}
