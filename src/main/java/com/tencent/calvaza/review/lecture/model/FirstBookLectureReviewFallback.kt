/*
 * Fills in an empty lecture review list: an empty incoming list triggers a network sync whose
 * result flows through FirstBookLectureReviewLoader, while a non-empty list is re-emitted
 * unchanged.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.Observable
import rx.functions.Func1

internal class FirstBookLectureReviewFallback(val service: LectureReviewService, val bookId: String, val userVid: String) : Func1<List<ReviewWithExtra>, Observable<out List<ReviewWithExtra>>> {
    override fun call(t: List<ReviewWithExtra>): Observable<out List<ReviewWithExtra>> {
        return if (t.isEmpty()) {
            service.SyncBookLectureReviewListFromNet(2,
                    bookId, userVid, 0L).flatMap(FirstBookLectureReviewLoader(this))
        } else {
            Observable.just(t)
        }
    }
}
