/*
 * This is the second stage of BaseFMFragmentInitObservable, used when no review matches the
 * playing audio. It stores the fetched play record's reviewId as gotoReviewId, using an empty
 * string when it is null, and re-emits the review list captured earlier instead of loading a new
 * one.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.model.domain.FMPlayRecord
import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.Observable
import rx.functions.Func1

internal class BaseFMFragmentInitObservableFlatMap(val observable: BaseFMFragmentInitObservable, val reviews: List<ReviewWithExtra>) : Func1<FMPlayRecord, Observable<List<ReviewWithExtra>>> {

    override fun call(fmPlayRecord: FMPlayRecord): Observable<List<ReviewWithExtra>> {
        observable.fragment.gotoReviewId = if (fmPlayRecord.reviewId == null) "" else fmPlayRecord.reviewId
        return Observable.just(reviews)
    }
}
