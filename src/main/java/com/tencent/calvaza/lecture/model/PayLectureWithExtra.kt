/*
 * Adds a download status and a resume position to a paid lecture, and implements the diff
 * callbacks so that list updates compare items by reviewId and contents by these extras.
 * prepareLectureExtra takes the status from an offline record, and updateLastPlayTime applies a
 * play record. Both act only on entries that match this lecture's reviewId.
 */
package com.tencent.calvaza.lecture.model

import com.qmuiteam.qmui.widget.section.b_2
import com.tencent.calvaza.audio.cache.AudioPreLoader.DownloadStatus
import com.tencent.calvaza.model.domain.OfflineLecture
import com.tencent.calvaza.model.domain.PayLecture

import kotlin.p.e_2

class PayLectureWithExtra : PayLecture(), b_2.a<PayLectureWithExtra> {

    var offlineStatus: DownloadStatus = DownloadStatus.CANCEL
    var lastPlayTime: Int = -1

    fun prepareLectureExtra(lecture: OfflineLecture?) {
        // The checks run in order, so a reviewId listed in downloadReviewIds wins over every later
        // case, and a null lecture falls through to CANCEL. For example, reviewId "r1" with
        // "error_r1" in downloadReviewIds gives ERROR.
        offlineStatus = when {
            (lecture?.downloadReviewIds?.contains(reviewId) == true) -> DownloadStatus.FINISH
            (lecture?.downloadReviewIds?.contains("error_$reviewId") == true) -> DownloadStatus.ERROR
            (lecture?.downloaded?.let { e_2.c(it) } == reviewId) -> DownloadStatus.DOWNLOADING
            (lecture?.downloaded?.contains(reviewId) == true) -> DownloadStatus.START
            else -> DownloadStatus.CANCEL
        }
    }

    fun updateLastPlayTime(record: Pair<Int, String>) {
        // The record is (time, reviewId), and records for other reviews are ignored, so
        // lastPlayTime stays -1 until a matching one arrives.
        if (record.second == reviewId) {
            lastPlayTime = record.first
        }
    }

    override fun isSameContent(other: PayLectureWithExtra?): Boolean {
        return offlineStatus == other?.offlineStatus && offlineStatus.value() == other.offlineStatus.value() && lastPlayTime == other.lastPlayTime
    }

    override fun isSameItem(other: PayLectureWithExtra?): Boolean {
        return reviewId == other?.reviewId
    }

    override fun cloneForDiff(): PayLectureWithExtra {
        val clone = clone() as PayLectureWithExtra
        clone.offlineStatus = clone.offlineStatus
        clone.lastPlayTime = clone.lastPlayTime
        return clone
    }
}
