/*
 * Stores the friend reviews of one article, keyed by refMpReviewId, with review attribute 8.
 * MPListService sets bookId and refMpReviewId before saveReviewList; resetting deletes the
 * article's stored friend reviews, and saving writes synckey and totalCount into the article's
 * list info.
 */
package com.tencent.calvaza.mplistservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewList

class MpFriendReviewList : ReviewList() {

    var refMpReviewId: String? = null

    var bookId:String? = null

    override fun getReviewListAttr(): Int = 8

    /**
     * Deletes only when both ids are non-null and non-empty; otherwise the stored reviews stay.
     */
    override fun resetReviewListData() {
        refMpReviewId?.let { refMpReviewId ->
            if (refMpReviewId.isNotEmpty()) {
                bookId?.let { bookId ->
                    if (bookId.isNotEmpty()) {
                        val mpListService = WRKotlinService.of(MPListService::class.java)
                        mpListService.deleteMpFriendReviews(bookId, refMpReviewId)
                    }
                }
            }
        }
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        refMpReviewId?.let {
            val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(it))
            listInfo.synckey = synckey
            listInfo.totalCount = totalCount
            listInfo.updateOrReplace(db)
        }
    }

    companion object {
        /**
         * The same refMpReviewId gives the id that loadMyFriendMpReview reads its synckey from.
         */
        fun generateListInfoId(refMpReviewId: String): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java,
                    MpFriendReviewList::class.java, refMpReviewId)
        }
    }
}
