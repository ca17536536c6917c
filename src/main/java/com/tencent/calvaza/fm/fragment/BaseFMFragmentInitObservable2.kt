/*
 * Stores the play record's reviewId as the fragment's gotoReviewId, using an empty string when it
 * is null. It then switches to the fragment's getReviewsTillSpecialReviewId observable instead of
 * passing a list through.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.model.domain.FMPlayRecord
import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.Observable
import rx.functions.Func1

internal class BaseFMFragmentInitObservable2(private val fragment: BaseFMFragment) : Func1<FMPlayRecord, Observable<List<ReviewWithExtra>>> {

    override fun call(fmPlayRecord: FMPlayRecord): Observable<List<ReviewWithExtra>> {
        fragment.gotoReviewId = if (fmPlayRecord.reviewId == null) "" else fmPlayRecord.reviewId
        return fragment.getReviewsTillSpecialReviewId()
    }
}
