/*
 * Mutable holder that pairs a book's notes info, which starts as an empty instance, with optional
 * extra data.
 */
package com.tencent.calvaza.noteservice.domain

import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.BookNotesInfo

class BookNotesInfoIntegration {
    var bookNotesInfo: BookNotesInfo = BookNotesInfo()
    var bookExtra: BookExtra? = null
}
