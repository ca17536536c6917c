/*
 * Runs the action each time the page-count channel yields this book's id, and returns only when
 * the channel closes.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.logger

suspend fun executeIfPageCountSynced(
    bookId: String,
    action: () -> Unit
) {
    // Suspends between items, and logs then skips ids of other books.
    for (chapterBookId in BookService.getPageCountChannel()) {
        logger.debug("ReadBookService", "executeIfPageCountSynced: $chapterBookId $bookId")
        if (chapterBookId == bookId) {
            action()
        }
    }
}
