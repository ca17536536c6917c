/*
 * Declares a suspending call that refreshes one book's read progress.
 */
package com.tencent.calvaza.ds.book

interface ReaderApi {

    suspend fun refreshProgress(bookId: String)
}
