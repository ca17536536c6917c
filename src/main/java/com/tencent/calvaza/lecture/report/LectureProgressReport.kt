/*
 * Reports listening time for lectures. setListenReview sets the review to report against, and each
 * report goes to ReportService.updateLectureTime unless it is skipped.
 */
package com.tencent.calvaza.lecture.report

import android.util.Log

import com.tencent.calvaza.book.ReportService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.util.ReadingProgressReporter
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.tts.report.ListenProgressReport
import com.tencent.calvaza.util.WRLog

import rx.Observable

class LectureProgressReport(bookId: String): ListenProgressReport(bookId) {

    private var reviewWithExtra: ReviewWithExtra? = null

    fun setListenReview(reviewWithExtra: ReviewWithExtra?) {
        this.reviewWithExtra = reviewWithExtra
    }

    override fun reportListenTime(bookId: String, seconds: Long): Observable<BooleanResult> {
        // Seconds are compared with twice REPORT_READ_PROGRESS_INTERVAL divided by 1000. If that
        // interval were 30000, the limit would be 60, so a 61-second report is dropped.
        if (seconds > ReadingProgressReporter.REPORT_READ_PROGRESS_INTERVAL * 2 / 1000) {
            WRLog.log(Log.DEBUG, TAG, "report called cancel, because time too large.")
            return Observable.empty<BooleanResult>()
        }
        // With no review set, nothing is reported. A missing lecture extra counts as lectureType
        // 0, which takes the overload without the second seconds argument.
        val reviewWithExtra = reviewWithExtra ?: return Observable.empty()
        val lectureType = reviewWithExtra.reviewLectureExtra?.lectureType ?: 0
        return if (lectureType == 1) {
            WRKotlinService.of<ReportService>().updateLectureTime(bookId, reviewWithExtra, seconds, seconds)
        } else {
            WRKotlinService.of<ReportService>().updateLectureTime(bookId, reviewWithExtra, seconds)
        }
    }
}
