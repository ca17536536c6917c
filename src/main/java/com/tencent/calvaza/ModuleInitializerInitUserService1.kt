/*
 * Exposes ModuleContext.isEinkLauncher as a no-argument Boolean function.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.network.WRKotlinService

object ModuleInitializerInitUserService1 : (String) -> BookExtra? {
    override fun invoke(bookId: String): BookExtra? = WRKotlinService.of(BookService::class.java).getBookExtra(bookId)
}
