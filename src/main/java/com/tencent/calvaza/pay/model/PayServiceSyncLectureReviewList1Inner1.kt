/*
 * Saves a fetched paid-lecture list under the outer holder's book id and user vid. It then passes
 * on the list's data, which may be null, so downstream receives the lectures only after they have
 * been stored.
 */
package com.tencent.calvaza.pay.model

import com.tencent.calvaza.model.domain.PayLecture
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.lecture.model.LectureReviewService

import rx.functions.Func1

internal class PayServiceSyncLectureReviewList1Inner1(private val outer: PayServiceSyncLectureReviewList1) : Func1<PayLectureList, List<PayLecture>> {

    override fun call(result: PayLectureList): List<PayLecture>? {
        WRKotlinService.of(LectureReviewService::class.java).saveBuyReviewList(result, outer.bookId, outer.userVid)
        return result.data
    }
}
