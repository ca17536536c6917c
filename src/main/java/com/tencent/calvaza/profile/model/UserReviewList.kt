/*
 * A review list of one user's reviews, split by rangeType. The list attribute, the list-info id
 * that stores sync state, and the rows deleted on reset all depend on rangeType and userVid, so
 * both must be set before saving or clearing.
 */
package com.tencent.calvaza.profile.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewList
import com.tencent.calvaza.review.model.domain.ReviewItem

class UserReviewList : ReviewList() {

    var userVid: String? = null
    var rangeType = 0

    /**
     * NORMAL_REVIEW maps to 1024 and CRITIQUE to 2048; any other value, including the default 0,
     * falls through to 2.
     */
    override fun getReviewListAttr(): Int {
            when (rangeType) {
                NORMAL_REVIEW -> return 1024
                CRITIQUE -> return 2048
            }
            return 2
        }

    override var resetData: Boolean
        get() = isClearAll
        set(clearAll) {
            isClearAll = clearAll
        }

    /**
     * Copies synckey, totalCount and hasMore onto the list-info row whose id comes from rangeType
     * and userVid, then writes it with the given database.
     */
    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val infoService = WRKotlinService.of(ListInfoService::class.java)
        val listInfo = infoService.getListInfo(generateListInfoId(rangeType, userVid))
        listInfo.synckey = synckey
        listInfo.totalCount = totalCount
        listInfo.hasMore = hasMore
        listInfo.updateOrReplace(db)
    }

    override fun clearAll(db: SQLiteDatabase) {
        val userReviewListService = WRKotlinService.of(UserReviewListService::class.java)
        userReviewListService.deleteAllUserReview(userVid, rangeType)
    }

    companion object {
        const val NORMAL_REVIEW = 1
        const val CRITIQUE = 2

        /**
         * A null userVid becomes an empty string, so every list without a user shares one id per
         * rangeType.
         */
        fun generateListInfoId(rangeType: Int, userVid: String?): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, UserReviewList::class.java, rangeType, userVid ?: "")
        }
    }
}
