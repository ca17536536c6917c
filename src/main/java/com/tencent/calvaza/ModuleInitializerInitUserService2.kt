/*
 * Reads a book's stored extra data through BookService by book id, and a null result passes
 * straight to the caller.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.network.WRKotlinService

object ModuleInitializerInitUserService2 : (BookExtra) -> Unit {
    override fun invoke(bookExtra: BookExtra) {
        WRKotlinService.of(BookService::class.java).saveBookExtra(bookExtra)
    }
}
