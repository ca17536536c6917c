/*
 * Records top reviews of one article with review attribute 32, saving synckey and totalCount under
 * a list info keyed by refMpReviewId.
 */
package com.tencent.calvaza.mplistservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewList

class MpTopReviewList : ReviewList() {
    var refMpReviewId: String? = null

    override fun getReviewListAttr(): Int = 32

    /**
     * Skips the save when refMpReviewId is null, so MPListService sets it first.
     */
    override fun handleSaveListInfo(db: SQLiteDatabase) {
        refMpReviewId?.let {
            val listInfo = WRKotlinService.of(ListInfoService::class.java)
                    .getListInfo(generateListInfoId(it))
            listInfo.synckey = synckey
            listInfo.totalCount = totalCount
            listInfo.updateOrReplace(db)
        }
    }

    companion object {
        /**
         * Yields the id that loadMpTopReview reads its synckey from.
         */
        fun generateListInfoId(refMpReviewId:String):String{
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java,
                    MpTopReviewList::class.java, refMpReviewId)
        }
    }
}
