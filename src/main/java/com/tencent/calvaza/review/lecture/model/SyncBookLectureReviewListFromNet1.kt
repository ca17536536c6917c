/*
 * Assigns the captured bookId to each list synced from the network and returns the same list
 * object.
 */
package com.tencent.calvaza.review.lecture.model

import rx.functions.Func1

class SyncBookLectureReviewListFromNet1(private val bookId: String) : Func1<TopLectureReviewList, TopLectureReviewList> {
    override fun call(list: TopLectureReviewList) = list.apply {
        this.bookId = this@SyncBookLectureReviewListFromNet1.bookId
    }
}
