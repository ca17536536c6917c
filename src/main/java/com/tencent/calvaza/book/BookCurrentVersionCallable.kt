/*
 * Looks up the current version number of the given book by calling BookService, obtained through
 * WRKotlinService, whenever the Callable is invoked.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.network.WRKotlinService
import java.util.concurrent.Callable

internal class BookCurrentVersionCallable(private val bookId: String) : Callable<Int> {
    override fun call(): Int {
        val bookService = WRKotlinService.of(BookService::class.java)
        return bookService.getBookCurrentVersion(bookId)
    }
}
