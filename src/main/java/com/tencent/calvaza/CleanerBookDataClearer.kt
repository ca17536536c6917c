/*
 * Clears the stored data for one book, given its string id, through the BookService from
 * WRKotlinService.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.network.WRKotlinService

object CleanerBookDataClearer : (String) -> Unit {
    override fun invoke(bookId: String) {
        WRKotlinService.of(BookService::class.java).clearBookData(bookId)
    }
}
