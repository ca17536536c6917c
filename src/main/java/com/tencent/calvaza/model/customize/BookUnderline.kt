/*
 * BookUnderline holds the underlines of one chapter of a book, together with a synckey.
 */
package com.tencent.calvaza.model.customize

class BookUnderline {
    var bookId: String = ""
    var chapterUid: Int = 0
    var underlines: List<UnderLine> = emptyList()
    var synckey: Long = 0
}
