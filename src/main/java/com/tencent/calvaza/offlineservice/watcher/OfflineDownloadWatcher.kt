package com.tencent.calvaza.offlineservice.watcher

import moai.core.watcher.Watchers

/**
 * The empty default body lets implementers leave progress updates unhandled.
 */
@Watchers.Config(backpressureDrop = true, subject = Watchers.Subjects.BEHAVIOR)
interface OfflineDownloadWatcher : Watchers.Watcher {

    /**
     * 下载进度变化
     *
     * @param bookId 书籍ID
     * @param type 书籍类型
     * @param percent 进度
     */
    fun bookDownloadProgress(bookId: String?, type: Int, percent: Int) {

    }

}
