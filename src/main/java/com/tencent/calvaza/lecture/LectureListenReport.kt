/*
 * Reuses the listen-progress timing base to log lecture listening seconds. reportTime sends the
 * time to a trial counter or a full counter, depending on the review passed to stopRecord.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.tts.report.ListenProgressReport

class LectureListenReport : ListenProgressReport("") {
    private var review: Review? = null

    init {
        REPORT_IGNORE_TIME = 0
    }

    @Synchronized
    override fun report() {}

    override fun reportTime(time: Long) {
        // Nothing is logged until stopRecord has stored a review.
        val r = review ?: return
        if (ReviewHelper.isNeedSwitchAudioReview(r)) {//试听
            KVLog.Lecture.Lecture_Trial_Sec.report(time)
        } else {//全部
            KVLog.Lecture.Lecture_Full_Sec.report(time)
        }
    }

    /**
     * @param review 传入Review用来判定此时的播放是试听还是非试听
     */
    fun stopRecord(review: Review?) {
        // Stored before stopRecord() so that any reportTime call triggered by it sees this review.
        this.review = review
        stopRecord()
    }

}
