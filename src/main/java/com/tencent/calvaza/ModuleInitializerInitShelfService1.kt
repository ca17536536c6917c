/*
 * Exposes BookService.sqlBookBriefItems as a no-argument function that reads the string on each
 * call.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookservice.model.BookService

object ModuleInitializerInitShelfService1 : () -> String {
    override fun invoke(): String = BookService.sqlBookBriefItems
}
