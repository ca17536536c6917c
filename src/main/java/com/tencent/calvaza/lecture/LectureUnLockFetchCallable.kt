/*
 * Loads a review by id through SingleReviewService.getReviewWithoutRelated, and because it is a
 * Callable the request runs only when the Observable built from it is subscribed. The result may
 * be null, and the next step in the chain filters it out.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService

import java.util.concurrent.Callable

internal class LectureUnLockFetchCallable(private val reviewId: String): Callable<ReviewWithExtra?> {
    override fun call(): ReviewWithExtra? {
        val singleReviewService = WRKotlinService.of(SingleReviewService::class.java)
        return singleReviewService.getReviewWithoutRelated(reviewId)
    }

}
