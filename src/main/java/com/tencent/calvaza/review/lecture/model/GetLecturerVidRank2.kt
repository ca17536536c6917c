/*
 * Supplies a lecturer rank. A non-null input is emitted as is, while a null input first triggers a
 * load of the book's lecture reviews and then a lookup through LecturerVidRankLoader.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.model.domain.LectureVidRank

import rx.Observable
import rx.functions.Func1

class GetLecturerVidRank2(val service: LectureReviewService,
                          val bookId: String,
                          val userVid: String) : Func1<LectureVidRank?, Observable<LectureVidRank?>> {
    override fun call(it: LectureVidRank?) =
            it?.let { Observable.just(it) } ?: service.loadBookLectureReviews(bookId, true).map (LecturerVidRankLoader(this))
}
