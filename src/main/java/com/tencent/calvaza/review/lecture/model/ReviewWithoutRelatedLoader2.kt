/*
 * Loads one review without its related data through SingleReviewService when called, which defers
 * the blocking lookup to the executing scheduler. The result may be null.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService

import java.util.concurrent.Callable

class ReviewWithoutRelatedLoader2(private val reviewId: String) : Callable<ReviewWithExtra?> {
    override fun call() = WRKotlinService.of<SingleReviewService>().getReviewWithoutRelated(reviewId)
}
