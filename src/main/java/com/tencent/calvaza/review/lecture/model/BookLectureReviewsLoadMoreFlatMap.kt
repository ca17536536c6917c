/*
 * Runs after the save in BookLectureReviewsLoadMore2 and reuses that instance's book, user, index
 * and count to read the page from the database.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewListResult

import rx.Observable
import rx.functions.Func1

class BookLectureReviewsLoadMoreFlatMap(private val outer: BookLectureReviewsLoadMore2) : Func1<ReviewListResult, Observable<List<ReviewWithExtra>>> {
    override fun call(t: ReviewListResult) = if (!t.isDataChanged && !t.isNewData) {
        // When the save reports neither changed nor new data, a single empty list is emitted
        // instead of a database read.
        Observable.just<List<ReviewWithExtra>>(listOf())
    } else {
        outer.service.getBookLectureReviewListFromDB(outer.bookId, outer.userVid, outer.maxIdx, outer.count)
    }
}
