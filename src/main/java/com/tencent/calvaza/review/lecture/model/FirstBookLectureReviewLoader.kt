/*
 * Second step of the fallback: after the network sync emits its ReviewListResult, it rereads
 * reviews from the database with the fallback's bookId and userVid, mapping them through
 * FirstReviewFallback built from that result.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewListResult

import rx.Observable
import rx.functions.Func1

internal class FirstBookLectureReviewLoader(private val fallback: FirstBookLectureReviewFallback): Func1<ReviewListResult, Observable<List<ReviewWithExtra>>>  {
    override fun call(t: ReviewListResult): Observable<List<ReviewWithExtra>> {
        return fallback.service.getBookLectureReviewListFromDB(fallback.bookId, fallback.userVid,0, 1).map(FirstReviewFallback(t))
    }
}
