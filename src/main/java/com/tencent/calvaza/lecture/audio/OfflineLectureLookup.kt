/*
 * Decides whether an already-offline lecture should pass to the current review's author, emitting
 * the lecture with a flag. A null lecture or an empty author vid gives false. A vid match gives
 * true. Otherwise the lecturer rank for the book is fetched and judged by
 * OfflineLectureVidRankLookup.
 */
package com.tencent.calvaza.lecture.audio

import com.tencent.calvaza.model.domain.OfflineLecture
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.Observable
import rx.functions.Func1

/**
 * 判断已离线的讲书是否属于当前讲书人，否则去服务端查询讲书人排名
 */
internal class OfflineLectureLookup constructor(internal val iterator: LectureAudioIterator, internal val review: ReviewWithExtra) : Func1<OfflineLecture?, Observable<out Pair<OfflineLecture?, Boolean>>> {
    override fun call(lecture: OfflineLecture?): Observable<out Pair<OfflineLecture?, Boolean>> {
        val author = review.author
        val userVid  = author?.userVid
        return if (lecture == null || userVid.isNullOrEmpty()) {
            Observable.just(Pair(lecture, false))
        } else if (lecture.userVid != null && lecture.userVid.contains(userVid!!) || lecture.userVid == userVid) {
            Observable.just(Pair(lecture, true))
        } else {
            // iterator and review are internal so the rank lookup built here can read them.
            WRKotlinService.of(LectureReviewService::class.java)
                    .getLecturerVidRank(iterator.book.bookId, review.author.userVid)
                    .flatMap(OfflineLectureVidRankLookup(this, lecture))
        }
    }
}
