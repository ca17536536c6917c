/*
 * Stateless mapper that saves a lecture review list through ReviewListService and emits the save
 * result, whose changed and new flags later steps check.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.domain.ReviewListResult

import rx.functions.Func1

object SaveReviewList : Func1<TopLectureReviewList, ReviewListResult> {
    override fun call(t: TopLectureReviewList) = WRKotlinService.of<ReviewListService>().saveReviewList(t)
}
