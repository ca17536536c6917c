/*
 * Turns the lecturer rank into the final allow flag for an offline lecture. Only offlineStatus 3
 * can give true. Then the current review is checked with canOffline. If it fails, the next lecture
 * to load is fetched, with 50 passed as the count, and its first entry is checked instead. A null
 * rank or any other status gives false.
 */
package com.tencent.calvaza.lecture.audio

import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.model.domain.OfflineLecture
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineLectureService
import com.tencent.calvaza.offline.model.OfflineService

import rx.Observable
import rx.functions.Func1

/**
 * 根据讲书人的离线状态，判断是否允许离线当前讲书
 */
internal class OfflineLectureVidRankLookup constructor(private val parent: OfflineLectureLookup, private val offlineLecture: OfflineLecture) : Func1<LectureVidRank?, Observable<out Pair<OfflineLecture?, Boolean>>> {
    override fun call(rank: LectureVidRank?): Observable<out Pair<OfflineLecture?, Boolean>> {
        return if (rank?.offlineStatus == 3) {
            if (OfflineLectureService.canOffline(parent.review)) {
                Observable.just(Pair(offlineLecture, true))
            } else {
                WRKotlinService.of(OfflineService::class.java)
                        .getNextLoadLecture(parent.iterator.book.bookId, parent.review.author.userVid, parent.review.reviewId, 50)
                        .map { next ->
                            //取下一条待下载的讲书，可离线则允许
                            val extra = next.second.firstOrNull()
                            // An empty list gives false.
                            Pair(offlineLecture, extra != null && OfflineLectureService.canOffline(extra)) }
            }
        } else {
            Observable.just(Pair(offlineLecture, false))
        }
    }
}
