/*
 * Carries the data for opening a review detail for a sense review and adds a form field that
 * defaults to SenseFrom.Review.
 */
package com.tencent.calvaza.review.sense.model

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData

class SenseReviewDetailConstructor : ReviewDetailConstructorData {
    var form: SenseFrom = SenseFrom.Review

    /**
     * With no type given, the review type is 20.
     */
    constructor(reviewId: String, reviewType: Int = 20) : super(reviewId, reviewType)
    constructor(review: Review) : this(review.reviewId, review.type)

    companion object {
        // Copies the listed flags and source fields from general constructor data; fields not
        // assigned here, including form, keep their defaults.
        fun generate(constructorData: ReviewDetailConstructorData): SenseReviewDetailConstructor {
            return SenseReviewDetailConstructor(constructorData.reviewId, constructorData.reviewType).also { it: SenseReviewDetailConstructor ->
                it.shouldCommentsScrollToTop = constructorData.shouldCommentsScrollToTop
                it.scrollToComment = constructorData.scrollToComment
                it.shouldScrollToComment = constructorData.shouldScrollToComment
                it.shouldToastDelete = constructorData.shouldToastDelete
                it.fromBookId = constructorData.fromBookId
                it.fromMp_url = constructorData.fromMp_url
                it.from = constructorData.from
                it.forcedNeedResult = constructorData.forcedNeedResult
            }
        }
    }
}
