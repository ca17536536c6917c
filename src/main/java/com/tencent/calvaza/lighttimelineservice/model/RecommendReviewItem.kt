/*
 * Saves a recommended review and its timeline recommendation row into the given SQLite database.
 * handleResponse first saves the review through saveReview, then writes a LineRecommend of type
 * "Review" keyed by the review id, with tips and cover set only when they hold text.
 */
package com.tencent.calvaza.lighttimelineservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.review.model.domain.ReviewContent
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.model.domain.LineRecommend
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.serviceholder.ServiceHolder

class RecommendReviewItem {
    var tips: String? = null
    var review: ReviewItem? = null
    var cover: String? = null

    /**
     * When the item carries no review, a locally stored one is cloned into a ReviewContent and
     * saved instead; if that lookup returns null, the return inside the inline let leaves
     * saveReview without saving anything.
     */
    private fun saveReview(db: SQLiteDatabase) {
        this.review?.let { reviewItem: ReviewItem ->
            var review: Review? = reviewItem.review
            if (review == null) {
                // Fall back to the locally stored review when the item carries none
                val reviewWithoutRelated = ServiceHolder.singleReviewService().getReviewWithoutRelated(reviewItem.reviewId)
                        ?: return
                val reviewContent = ReviewContent()
                reviewContent.cloneFrom(reviewWithoutRelated)
                review = reviewContent
            }
            ServiceHolder.singleReviewItemSaveAction.saveSingleReview(reviewItem, review, db)
        }
    }

    fun handleResponse(db: SQLiteDatabase) {
        this.review?.let { reviewItem: ReviewItem ->
            saveReview(db)
            // This row is written even when saveReview saved nothing.
            val lineRecommend = LineRecommend()
            lineRecommend.setReviewId(reviewItem.reviewId)
            lineRecommend.setItemType("Review")
            this.tips?.let { tips: String ->
                if (!tips.isBlank()) {
                    // Tips are stored as a one-element list, and null or blank tips leave them
                    // unset.
                    lineRecommend.setTips(mutableListOf(tips))
                }
            }
            this.cover?.let { cover: CharSequence ->
                if (cover.length > 0) {
                    lineRecommend.setCover(this.cover)
                }
            }
            lineRecommend.updateOrReplace(db)
        }
    }
}
