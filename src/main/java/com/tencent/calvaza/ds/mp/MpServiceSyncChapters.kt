/*
 * Asks the remote service to sync a book's chapters. It returns true on success and false after
 * logging a SyncKeyException.
 */
package com.tencent.calvaza.ds.mp

import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.sync.SyncKeyException

private suspend fun syncChapters(bookId: String): Boolean {
    try {
        MpRemoteService.syncChapters(bookId, 50)
        return true
    } catch (e: SyncKeyException) {
        logger.info("MpService", "syncChapters: $bookId sync failed", e)
    }
    return false
}
