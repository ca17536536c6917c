/*
 * Classifies a LectureReview for playback: price, sold-out and paid flags are read directly, while
 * limit-free and membership are separate bits (64 and 4096) tested in the payType mask.
 */
package com.tencent.calvaza.lecture.tools

import com.tencent.calvaza.model.domain.LectureReview

object LectureReviewHelper {

    const val REVIEW_LIMIT_FREE = 1 shl 6
    const val REVIEW_MEMBERSHIP = 1 shl 12

    fun isFree(review: LectureReview): Boolean {
        return review.price == 0
    }

    fun isSoldOut(review: LectureReview): Boolean {
        return review.soldOut == 1
    }

    fun isLimitFree(lectureReview: LectureReview): Boolean {
        return (lectureReview.payType and REVIEW_LIMIT_FREE) > 0
    }

    fun isPaid(review: LectureReview): Boolean {
        return review.paid
    }

    /**
     * True only for a priced review not yet paid for, so a free review never needs switching.
     */
    fun isNeedSwitchAudioReview(review: LectureReview): Boolean {
        return !isFree(review) && !isPaid(review)
    }

    fun isSupportMemberShip(review: LectureReview): Boolean {
        return (review.payType and REVIEW_MEMBERSHIP) > 0
    }
}
