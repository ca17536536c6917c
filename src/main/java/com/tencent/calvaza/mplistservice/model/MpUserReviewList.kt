/*
 * Records the current user's reviews with attribute 2, saving synckey and totalCount under a list
 * info keyed by user vid rather than by book.
 */
package com.tencent.calvaza.mplistservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewList

class MpUserReviewList : ReviewList() {
    var userVid: String? = null

    /**
     * Needs userVid, which loadMyReviewInMp sets; without it nothing is saved.
     */
    override fun handleSaveListInfo(db: SQLiteDatabase) {
        userVid?.let {
            val listInfo = WRKotlinService.of(ListInfoService::class.java)
                    .getListInfo(generateListInfoId(it))
            listInfo.synckey = synckey
            listInfo.totalCount = totalCount
            listInfo.updateOrReplace(db)
        }
    }

    override fun getReviewListAttr(): Int = 2

    companion object {
        /**
         * The same vid gives the id that loadMyReviewInMp reads, so one synckey covers every book.
         */
        fun generateListInfoId(userVid: String):String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java,
                    MpUserReviewList::class.java, userVid)
        }
    }
}
