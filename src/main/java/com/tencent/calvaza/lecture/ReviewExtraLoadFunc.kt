/*
 * Ensures a review with extra data: a non-null input passes through unchanged, while null loads
 * the stored reviewId from SingleReviewService without related items.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import rx.Observable
import rx.functions.Func1

internal class ReviewExtraLoadFunc(private val reviewId: String) : Func1<ReviewWithExtra?, Observable<ReviewWithExtra?>> {
    override fun call(extra: ReviewWithExtra?): Observable<ReviewWithExtra?> {
        return if (extra == null) {
            WRKotlinService.of(SingleReviewService::class.java).loadReviewWithExtraDataWithoutRelated(reviewId)
        } else {
            Observable.just(extra)
        }
    }

}
