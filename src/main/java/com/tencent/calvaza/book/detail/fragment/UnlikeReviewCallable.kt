/*
 * When called, sends an unlike for the given review through SingleReviewService by passing false
 * to likeReview. It returns null because Callable<Void> carries no value.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.SingleReviewService

import java.util.concurrent.Callable

internal class UnlikeReviewCallable(private val review: Review) : Callable<Void> {
    override fun call(): Void? {
        WRKotlinService.of(SingleReviewService::class.java).likeReview(this.review, false)
        return null
    }
}
