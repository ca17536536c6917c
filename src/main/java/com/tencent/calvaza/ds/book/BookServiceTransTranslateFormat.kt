/*
 * Starts a book translation, or continues one when a record exists, returning the outcome and the
 * record to continue from.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.book.domain.TranslateMode

internal suspend fun transTranslateFormatBlock(
    transRecord: BookTransRecord?,
    bookId: String,
    transType: String,
    translateMode: TranslateMode,
    isPolling: Boolean
): Pair<BookTransResult, BookTransRecord?> {
    if (transRecord == null) {
        // first trans
        val r = BookRemoteService.transFormat(
            bookId, transType, translateMode, isPolling)
        return Pair(r, null)
    }
    // continue trans
    val r = BookRemoteService.transFormat(
        bookId, transType, transRecord, translateMode, isPolling, false)
    // The continued call returns a record; its succ and forbidden flags form the result, and the
    // record goes back to the caller.
    val res = with(r) {
        BookTransResult(succ, forbidden)
    }
    return Pair(res, r)
}
