/*
 * Supplies the book service's SQL string for brief book items, reading it on each call.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookservice.model.BookService

object BookBriefItemsSqlProvider: () -> String {
    override fun invoke(): String {
        return BookService.sqlBookBriefItems
    }
}
