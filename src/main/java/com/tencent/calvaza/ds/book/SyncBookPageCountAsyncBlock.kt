/*
 * Suspending wrapper that syncs one book's page count; failures are logged inside the sync, not
 * thrown.
 */
package com.tencent.calvaza.ds.book

internal suspend fun syncBookPageCountAsyncBlock(bookId: String) {
    ReadBookService.syncBookPageCount(bookId)
}
