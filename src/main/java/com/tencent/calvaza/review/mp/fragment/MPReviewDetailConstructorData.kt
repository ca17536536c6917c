/*
 * Extends the review detail constructor data with MP-specific fields for scroll note, popup,
 * last-read tips, highlight and read source. A primary constructor, a Review-based secondary
 * constructor and a companion copier all feed into it.
 */
package com.tencent.calvaza.review.mp.fragment

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.noteservice.domain.RangeNote
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.mp.model.MpReadFrom

/**
 * reviewType defaults to 16 when only an id is given.
 */
class MPReviewDetailConstructorData(reviewId: String, reviewType: Int = 16) : ReviewDetailConstructorData(reviewId, reviewType) {

    /**
     * Takes both id and type from an existing Review.
     */
    constructor(review: Review): this(review.reviewId, review.type)

    var mpScrollRangeNote: RangeNote? = null
    var showReviewPopup = false
    var showLastReadTips = true
    var highlightScrollRangeNote = false
    var mpFrom: MpReadFrom? = null

    companion object {
        /**
         * Copies id, type and eight navigation fields from plain constructor data; the MP-only
         * fields keep their defaults.
         */
        fun generate(constructorData: ReviewDetailConstructorData): MPReviewDetailConstructorData {
            return MPReviewDetailConstructorData(constructorData.reviewId, constructorData.reviewType).apply {
                shouldCommentsScrollToTop = constructorData.shouldCommentsScrollToTop
                scrollToComment = constructorData.scrollToComment
                shouldScrollToComment = constructorData.shouldScrollToComment
                shouldToastDelete = constructorData.shouldToastDelete
                fromBookId = constructorData.fromBookId
                fromMp_url = constructorData.fromMp_url
                from = constructorData.from
                forcedNeedResult = constructorData.forcedNeedResult
            }
        }
    }

}
