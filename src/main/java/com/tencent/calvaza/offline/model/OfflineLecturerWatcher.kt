/*
 * Watcher for a lecturer's offline status as an int and a review's download status, each with a
 * LectureVidRank, dropping backpressure.
 */
package com.tencent.calvaza.offline.model

import com.tencent.calvaza.audio.cache.AudioPreLoader
import com.tencent.calvaza.model.domain.LectureVidRank
import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface OfflineLecturerWatcher : Watchers.Watcher {
    fun lecturerOfflineStatusChange(userVid: String, rank: LectureVidRank, status: Int)
    fun reviewOfflineStatusChange(reviewId: String?, rank: LectureVidRank?, userVid: String?, status: AudioPreLoader.DownloadStatus)
}
