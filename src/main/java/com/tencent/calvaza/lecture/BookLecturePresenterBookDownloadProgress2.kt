/*
 * Reads the book's status only when a book is present and percent is below 100.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.model.domain.OfflineBook

internal class BookDownloadProgressHandler internal constructor(private val percent: Int) : (OfflineBook?) -> Unit {

    override fun invoke(book: OfflineBook?) {
        if (book != null && percent < 100) {
            book.status
        }
    }


}
