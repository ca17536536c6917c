/*
 * Ignores the delete result and emits the review it was built with, so the chain continues with
 * that review as its value.
 */
package com.tencent.calvaza.review.model

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import rx.Observable
import rx.functions.Func1

internal class DeleteReviewFollowUp(private val review: ReviewWithExtra) : Func1<BooleanResult?, Observable<ReviewWithExtra>> {
    override fun call(t: BooleanResult?): Observable<ReviewWithExtra> {
        return Observable.just(review)
    }

}
