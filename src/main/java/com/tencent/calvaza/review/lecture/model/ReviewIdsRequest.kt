/*
 * Builds a request by calling the supplied two-argument function with the incoming value and the
 * comma-joined ids of the captured reviews, so ids r1 and r2 become "r1,r2".
 */
package com.tencent.calvaza.review.lecture.model

import com.google.common.base.Joiner
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import rx.Observable
import rx.functions.Func1
import rx.functions.Func2

class ReviewIdsRequest(private val networkObs: Func2<String, String, Observable<BooleanResult>>, private val reviews: List<Review>) : Func1<String, Observable<BooleanResult>> {
    override fun call(u: String) = networkObs.call(u, Joiner.on(",").join(reviews.map { it.reviewId }))
}
