/*
 * Holds a book id with its last chapter index and sync key; both numbers default to -1.
 */
package com.tencent.calvaza.book

class BookUpdate {
    var bookId: String? = null
    var lastChapterIdx: Int = -1
    var synckey: Long = -1
}
