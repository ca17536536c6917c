/*
 * Stores one recommended review from a feed response. It saves the review content, then writes a
 * LineRecommend row keyed by the review id, with item type "Review", and adds tips and cover when
 * present. TimeLineRecommend drives this through handleResponse.
 */
package com.tencent.calvaza.home.LightReadFeed.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.LineRecommend
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService.Companion.of
import com.tencent.calvaza.review.model.SingleReviewItemSaveAction
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.model.domain.ReviewContent
import com.tencent.calvaza.review.model.domain.ReviewItem

class RecommendReviewItem: SingleReviewItemSaveAction {
    var review: ReviewItem? = null
    var tips: String? = null
    var cover: String? = null

    fun handleResponse(db: SQLiteDatabase) {
        when {
            review != null -> {
                saveReview(db)
                val lineRecommend = LineRecommend()
                lineRecommend.reviewId = review?.reviewId
                lineRecommend.itemType = Review::class.java.simpleName
                // A null or blank tip is not stored, and a non-blank tip becomes a one-element
                // list. The cover is stored whenever it is non-empty.
                if (tips?.isBlank() == false) {
                    lineRecommend.tips = mutableListOf(tips!!).toList()
                }
                if (cover?.isEmpty() == false) {
                    lineRecommend.cover = cover
                }
                lineRecommend.updateOrReplace(db)
            }
        }
    }

    private fun saveReview(db: SQLiteDatabase?) {
        review?.let {
            var review = it.review
            // Without embedded content, the local copy is cloned. If none exists, the method
            // returns and handleResponse still writes the LineRecommend row.
            if (null == review) {
                val contentItem =
                        of(SingleReviewService::class.java).getReviewWithoutRelated(it.reviewId)
                review = if (contentItem == null) {
                    return
                } else {
                    val r = ReviewContent()
                    r.cloneFrom(contentItem)
                    r
                }
            }
            saveSingleReview(it, review, db!!)
        }
    }
}
