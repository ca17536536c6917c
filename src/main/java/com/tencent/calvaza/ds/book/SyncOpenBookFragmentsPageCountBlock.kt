/*
 * Syncs page counts for the given book ids one after another in the calling coroutine; an empty
 * set does nothing.
 */
package com.tencent.calvaza.ds.book

internal suspend fun syncOpenBookFragmentsPageCountBlock(bookIds: Set<String>) {
    bookIds.forEach { bookId ->
        ReadBookService.syncBookPageCount(bookId)
    }
}
