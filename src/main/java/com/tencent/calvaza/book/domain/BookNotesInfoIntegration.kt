/*
 * Pairs a book's notes info, non-null by default, with optional extra book data.
 */
package com.tencent.calvaza.book.domain

import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.BookNotesInfo

class BookNotesInfoIntegration {
    var bookNotesInfo: BookNotesInfo = BookNotesInfo()
    var bookExtra: BookExtra? = null
}
