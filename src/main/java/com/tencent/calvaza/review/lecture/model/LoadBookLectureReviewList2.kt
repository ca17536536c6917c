/*
 * Sets the captured bookId on every review list that reaches this step and hands back that same
 * instance.
 */
package com.tencent.calvaza.review.lecture.model

import rx.functions.Func1

class LoadBookLectureReviewList2(private val bookId: String) : Func1<TopLectureReviewList, TopLectureReviewList> {
    override fun call(list: TopLectureReviewList) = list.apply {
        this.bookId = this@LoadBookLectureReviewList2.bookId
    }
}
