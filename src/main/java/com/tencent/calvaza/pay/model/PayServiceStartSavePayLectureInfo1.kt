/*
 * Ignores the incoming boolean and saves the captured paid-lecture list for the given book and
 * user through the lecture review service. It always returns true, and the boolean returned by the
 * save is discarded.
 */
package com.tencent.calvaza.pay.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.lecture.model.LectureReviewService

import rx.functions.Func1

internal class PayServiceStartSavePayLectureInfo1 (private val payLectureList: PayLectureList, private val bookId: String, private val userVid: String):
    Func1<Boolean, Boolean> {
    override fun call(t: Boolean?): Boolean {
        WRKotlinService.of(LectureReviewService::class.java).saveBuyReviewList(payLectureList, bookId, userVid)
        return true
    }
}
