/*
 * Pairs a book's notes info, always present, with optional extra book data.
 */
package com.tencent.calvaza.model.domain

class BookNotesInfoIntegration {
    var bookNotesInfo = BookNotesInfo()
    var bookExtra: BookExtra? = null
}
