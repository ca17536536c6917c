/*
 * Runs a format conversion for a book, then syncs its info; failures are logged, not thrown, and
 * the conversion record is returned only if the sync succeeds.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.logger

internal suspend fun blockingSwitchShowOtherTypeAndSyncAsync(
        bookId: String,
        type: BookOtherType,
        transRecord: BookTransRecord,
        originType: String
): BookTransRecord? {
    val req = try {
        BookService.innerTransFormat(bookId, type, transRecord, originType, false).also {
            logger.debug("BookService", "switchShowOtherTypeAndSyncAsync: trans resp $bookId $it")
        }
    } catch (th: Throwable) {
        logger.warn("BookService", "switchShowOtherTypeAndSyncAsync: trans format failed $bookId", th)
        null
    }

    // The sync runs even when the conversion failed, and a failed sync drops any conversion
    // result.
    try {
        BookService.syncBookInfo(bookId)
    } catch (th: Throwable) {
        logger.warn("BookService", "blockingSwitchShowOtherTypeAndSyncAsync: sync book info failed $bookId", th)
        return null
    }
    return req
}
