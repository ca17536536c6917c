/*
 * Stamps the captured bookId onto each review list in place and returns that same instance.
 */
package com.tencent.calvaza.review.lecture.model

import rx.functions.Func1

class BookLectureReviewListLoadMore1(private val bookId: String) : Func1<TopLectureReviewList, TopLectureReviewList> {
    override fun call(list: TopLectureReviewList) = list.apply {
        this.bookId = this@BookLectureReviewListLoadMore1.bookId
    }
}
