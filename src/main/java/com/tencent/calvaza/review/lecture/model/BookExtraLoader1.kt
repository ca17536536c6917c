/*
 * Fetches one book's extra data through BookService when called, so this blocking lookup can run
 * later on whichever scheduler executes the Callable.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.network.WRKotlinService

import java.util.concurrent.Callable

class BookExtraLoader1(private val bookId: String) : Callable<BookExtra?> {
    override fun call() = WRKotlinService.of<BookService>().getBookExtra(bookId)
}
