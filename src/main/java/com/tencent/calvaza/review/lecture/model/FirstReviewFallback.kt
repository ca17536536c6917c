/*
 * Replaces an empty page of loaded reviews with the one review named by the prior result's
 * firstReviewId, which is fetched synchronously.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.model.domain.ReviewListResult

import rx.functions.Func1

class FirstReviewFallback(private val reviews: ReviewListResult) : Func1<List<ReviewWithExtra>, List<ReviewWithExtra>> {
    override fun call(loadedReviews: List<ReviewWithExtra>) = loadedReviews.let {
        // A null or empty firstReviewId makes the inner let yield null, and the trailing elvis
        // then returns an empty list. A null fetch result is dropped by listOfNotNull.
        if (loadedReviews.isEmpty()) {
            reviews.firstReviewId
                    .takeIf { !it.isNullOrEmpty() }
                    ?.let { listOfNotNull(WRKotlinService.of<SingleReviewService>().getReviewWithoutRelated(reviews.firstReviewId)) }
        } else {
            loadedReviews
        }
    } ?: listOf()
}
