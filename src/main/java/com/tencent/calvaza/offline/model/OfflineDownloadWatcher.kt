/*
 * Watcher whose two callbacks default to no-ops: book download counts and a lecture's download
 * status, as a behavior subject dropping backpressure.
 */
package com.tencent.calvaza.offline.model

import com.tencent.calvaza.audio.cache.AudioPreLoader
import moai.core.watcher.Watchers

@Watchers.Config(subject = Watchers.Subjects.BEHAVIOR, backpressureDrop = true)
interface OfflineDownloadWatcher : Watchers.Watcher {
    fun bookDownloadProgress(bookId: String?, offlineCount: Int, offlineAllCount: Int) {}
    fun lectureDownloadFinish(bookId: String?, reviewId: String?, status: AudioPreLoader.DownloadStatus) {}
}
