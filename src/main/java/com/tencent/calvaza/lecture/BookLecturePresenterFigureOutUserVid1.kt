/*
 * Rx flatMap step that supplies lecture reviews for the presenter's book. A non-empty list passes
 * through unchanged. An empty list triggers loadBookLectureReviews for bookId and
 * shouldPlayReviewId. Each emission of that load is discarded and replaced by a fresh database
 * read of the review list with false as its last argument.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.Observable
import rx.functions.Func1

internal class FigureOutUserVid internal constructor(private val presenter: BookLecturePresenter) : Func1<List<ReviewWithExtra>, Observable<List<ReviewWithExtra>>> {
    override fun call(list: List<ReviewWithExtra>): Observable<List<ReviewWithExtra>> {
        return if (list.isEmpty())
            WRKotlinService.of(LectureReviewService::class.java).loadBookLectureReviews(presenter.constructorData.bookId, presenter.constructorData.shouldPlayReviewId).flatMap(
                    {
                        WRKotlinService.of(LectureReviewService::class.java).getBookLectureReviewListFromDB(presenter.constructorData.bookId,
                                presenter.constructorData.shouldPlayReviewId, false)
                    }) else Observable.just(list)
    }
}
