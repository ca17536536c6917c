/*
 * Runs loadMore for prepare, logging and swallowing any Throwable so none reaches the caller.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.logger

internal suspend fun MpTtsIterator.loadMoreForPrepare() {
    try {
        loadMore()
    } catch (e: Throwable) {
      logger.warn("MpTtsIterator", "prepare: $bookId-$mpListType load more failed", e)
    }
}
