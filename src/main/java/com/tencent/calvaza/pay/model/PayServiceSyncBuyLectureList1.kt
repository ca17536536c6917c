/*
 * Saves a received paid-lecture list for the captured book and user. Unlike the variant that
 * always returns true, it returns the save call's own boolean result.
 */
package com.tencent.calvaza.pay.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.lecture.model.LectureReviewService

import rx.functions.Func1

internal class PayServiceSyncBuyLectureList1(private val bookId: String, private val userVid: String) : Func1<PayLectureList, Boolean> {
    override fun call(t: PayLectureList?): Boolean {
        return WRKotlinService.of(LectureReviewService::class.java).saveBuyReviewList(t, bookId, userVid)
    }
}
