/*
 * Fetches a single review by id, leaving out related data, when the Callable runs. It returns null
 * whenever SingleReviewService finds nothing to return.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService

import java.util.concurrent.Callable

class ReviewWithoutRelatedLoader4(private val reviewId: String)
    : Callable<ReviewWithExtra?> {
    override fun call() = WRKotlinService.of<SingleReviewService>().getReviewWithoutRelated(reviewId)
}
