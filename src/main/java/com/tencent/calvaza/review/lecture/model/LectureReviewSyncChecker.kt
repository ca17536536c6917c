/*
 * Predicate over a synced lecture review page: null or content-empty pages yield false, and any
 * other page is saved through ReviewListService as a side effect and yields true.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewListService

import rx.functions.Func1

internal object LectureReviewSyncChecker : Func1<TopLectureReviewList?, Boolean> {
    override fun call(t: TopLectureReviewList?): Boolean {
        return if (t == null || t.isContentEmpty()) {
            false
        } else {
            WRKotlinService.of(ReviewListService::class.java).saveReviewList(t)
            true
        }
    }
}
