/*
 * Turns a sync key into an Observable<Boolean>: it requests reviewId through outer.GetReview, maps
 * the response with a SyncReviewItemFilter built from that same key, and shares the stream under a
 * name built from outer.TAG.
 */
package com.tencent.calvaza.review.model

import moai.rx.TransformerShareTo
import rx.Observable
import rx.functions.Func1

/**
 * 传入一个synckey, 然后会返回一个Observable<Boolean>
 *
 * 同一个 reviewId 的同步请求会被共享
 */
internal class SyncReviewByReviewIdFunc(private val outer: SingleReviewService, private val reviewId: String, private val praiseFromOldToNew: Boolean) : Func1<Long, Observable<Boolean>> {

    override fun call(synckeyCandidate: Long): Observable<Boolean> {
        // The last argument is 0 when praiseFromOldToNew is true and 1 otherwise.
        return outer.GetReview(reviewId, 1,
                synckeyCandidate, 100, 1, 20,
                if (! praiseFromOldToNew) 1 else 0)
                .map(SyncReviewItemFilter(SyncReviewByReviewIdBlock(outer, reviewId), synckeyCandidate))
                .compose(TransformerShareTo(outer.TAG + "syncReviewWithSynckeyByReviewId", reviewId))
    }


}
