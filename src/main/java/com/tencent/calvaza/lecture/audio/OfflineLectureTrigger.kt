/*
 * When the pair's flag is true, tells OfflineLectureService the lecture now goes with this
 * review's author and review id. A false flag does nothing.
 */
package com.tencent.calvaza.lecture.audio

import com.tencent.calvaza.model.domain.OfflineLecture
import com.tencent.calvaza.offline.model.OfflineLectureService
import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.functions.Func1

internal class OfflineLectureTrigger constructor(private val review: ReviewWithExtra) : Func1<Pair<OfflineLecture?, Boolean>, Unit> {
    override fun call(pair: Pair<OfflineLecture?, Boolean>) {
        // The lookups pair true only with a non-null lecture, which the !! relies on.
        if (pair.second) OfflineLectureService.triggerOfflineLecturerChanged(pair.first!!, review.author.userVid, review.reviewId)
    }
}
