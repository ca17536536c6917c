/*
 * Runs the shelf album update-time refresh through the task cache under the key "shelf", and logs
 * and swallows any failure.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.logger

 suspend fun refreshAlbumUpdateTimeInShelf() {
    try {
        ReadBookService.syncUpdateTimeTaskCache.execute("shelf") {
            refreshAlbumUpdateTimeInShelfTask()
        }
    } catch (e: Throwable) {
        logger.warn("ReadBookService", "refreshAlbumUpdateTimeInShelf: failed", e)
    }
}
