package com.tencent.calvaza.offlineservice.watcher

import com.tencent.calvaza.model.domain.OfflineBook
import moai.core.watcher.Watchers

/**
 * bookOfflineStatusChange has no default body, so every implementer must handle it.
 */
@Watchers.Config(backpressureDrop = true)
interface OfflineWatcher : Watchers.Watcher {

    /**
     * 书籍离线状态变化
     *
     * @param bookId 书籍ID
     * @param type 书籍类型
     * @param offlineStatus 状态code
     * @param offlineBook 书籍
     */
    fun bookOfflineStatusChange(bookId: String, type: Int, offlineStatus: Int, offlineBook: OfflineBook?)

}
