/*
 * After a network check, calls the service's LoadMoreReviewLikes with the review id, the incoming
 * value, the number of likes already held and 20. The last argument is 0 when fromOldToNew is set
 * and 1 otherwise. The reply is mapped by LoadMoreReviewLikesMapper.
 */
package com.tencent.calvaza.review.model

import com.tencent.calvaza.networkutil.NetworkUtil

import rx.Observable
import rx.functions.Func1

internal class LoadMoreReviewLikesFromNetwork(val service: SingleReviewService, val review: ReviewWithExtra, val fromOldToNew: Boolean) : Func1<Long, Observable<ReviewWithExtra>> {
    override fun call(t: Long?): Observable<ReviewWithExtra> {
        return NetworkUtil.checkNetWork(service.LoadMoreReviewLikes(review.reviewId, t!!, review.likes.size, 20, if (fromOldToNew) 0 else 1 ))
                .map(LoadMoreReviewLikesMapper(this))
    }

}
