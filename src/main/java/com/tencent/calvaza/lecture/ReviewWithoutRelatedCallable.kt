/*
 * Fetches one review without related items from SingleReviewService; the result may be null, which
 * ReviewExtraLoadFunc answers by loading from the service.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import java.util.concurrent.Callable

internal class ReviewWithoutRelatedCallable(private val reviewId: String) : Callable<ReviewWithExtra?> {
    override fun call(): ReviewWithExtra? {
        return WRKotlinService.of(SingleReviewService::class.java).getReviewWithoutRelated(reviewId)
    }

}
