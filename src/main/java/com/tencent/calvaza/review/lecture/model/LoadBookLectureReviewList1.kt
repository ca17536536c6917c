/*
 * Writes the captured bookId into each review list passing through and returns the same, now
 * mutated, list.
 */
package com.tencent.calvaza.review.lecture.model

import rx.functions.Func1

class LoadBookLectureReviewList1(private val bookId: String) : Func1<TopLectureReviewList, TopLectureReviewList> {
    override fun call(list: TopLectureReviewList) = list.apply {
        this.bookId = this@LoadBookLectureReviewList1.bookId
    }
}
