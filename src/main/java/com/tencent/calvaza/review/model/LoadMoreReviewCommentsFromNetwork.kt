/*
 * After a network check, calls the service's LoadMoreReviewComments with the review id, the
 * incoming value, the number of comments already held, 100 and 1. It then maps the reply with
 * LoadMoreReviewCommentsMapper. A null incoming value throws.
 */
package com.tencent.calvaza.review.model

import com.tencent.calvaza.networkutil.NetworkUtil

import rx.Observable
import rx.functions.Func1

internal class LoadMoreReviewCommentsFromNetwork(val service: SingleReviewService, val review: ReviewWithExtra) : Func1<Long, Observable<ReviewWithExtra>> {
    override fun call(t: Long?): Observable<ReviewWithExtra> {
        return NetworkUtil.checkNetWork(service.LoadMoreReviewComments(review.reviewId, t!!, review.comments.size, 100, 1))
                .map(LoadMoreReviewCommentsMapper(this))
    }

}
