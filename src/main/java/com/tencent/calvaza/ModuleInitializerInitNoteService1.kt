/*
 * Returns the String held in BookService.sqlBookBriefItems, read on each call.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookservice.model.BookService

internal fun initBookShelfVids(): String {
    return BookService.sqlBookBriefItems
}
