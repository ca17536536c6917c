/*
 * Wraps a ReviewWithExtra unchanged in an Observable that emits it once and completes.
 */
package com.tencent.calvaza.singlereviewservice.model

import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.Observable

private object GeneratePencilNoteBeforeObsLambda : (ReviewWithExtra) -> Observable<ReviewWithExtra> {
    override fun invoke(it: ReviewWithExtra): Observable<ReviewWithExtra> {
        return Observable.just(it)
    }
}
