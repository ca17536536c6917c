/*
 * Saves a review list that may be null after a network sync. It returns the save result, or null
 * when there is no list to save.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.domain.ReviewListResult

import rx.functions.Func1

object SyncBookLectureReviewListFromNet2 : Func1<TopLectureReviewList?, ReviewListResult?> {
    override fun call(list: TopLectureReviewList?) =
        list?.let { WRKotlinService.of<ReviewListService>().saveReviewList(it) }
}
