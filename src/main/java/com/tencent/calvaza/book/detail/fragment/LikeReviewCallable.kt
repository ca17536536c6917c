/*
 * When called, sends a like for the given review through SingleReviewService with true. It returns
 * null because Callable<Void> carries no value.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.SingleReviewService

import java.util.concurrent.Callable

internal class LikeReviewCallable(private val review: Review) : Callable<Void> {
    override fun call(): Void? {
        WRKotlinService.of(SingleReviewService::class.java).likeReview(this.review, true)
        return null
    }
}
