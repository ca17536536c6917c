/*
 * Builds the lecture progress upload from a review. When the review is null, an empty Observable
 * is returned and nothing is sent. Otherwise the review's title and id, the read record's offset
 * and a clamped progress go into LectureProgressInfo, which is passed to ReportService.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.book.domain.LectureProgressInfo
import com.tencent.calvaza.model.customizeDomain.TTSProgress
import com.tencent.calvaza.model.domain.ReadRecord
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.DeviceId
import rx.Observable
import rx.functions.Func1

/**
 * 发送讲书进度
 *
 */
internal class SendLectureProgressFunc(
        private val bookId: String,
        private val service: ReportService,
        private val progress: TTSProgress,
        private val readRecord: ReadRecord,
) : Func1<ReviewWithExtra, Observable<BooleanResult>> {
    override fun call(extra: ReviewWithExtra?): Observable<BooleanResult> {
        // The empty default means a null review completes the stream without emitting.
        var observable: Observable<BooleanResult> = Observable.empty()
        if (extra != null) {
            val info = LectureProgressInfo()
            info.appId = DeviceId.get(WRApplicationContext.sharedInstance())
            info.summary = extra.getTitle()
            info.reviewId = extra.getReviewId()
            info.offset = readRecord.getOffset()
            // Progress is clamped before sending. For example, 91 becomes 100, 90 stays 90, and -5
            // becomes 0. Values from 0 to 90 pass through unchanged.
            var lectureProgress = readRecord.getLectureProgress()
            if (lectureProgress > 90) { // 90pt 以上进度自动调整为 100
                lectureProgress = 100
            } else if (lectureProgress < 0) {
                lectureProgress = 0
            }
            info.progress = lectureProgress
            observable = service.UploadLectureProgress(bookId, info)
        }
        return observable
    }
}
