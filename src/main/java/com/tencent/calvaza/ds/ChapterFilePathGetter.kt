/*
 * Contract that maps a book id and chapter uid to a file path string.
 */
package com.tencent.calvaza.ds

interface ChapterFilePathGetter {
    fun getPath(bookId: String, chapterUid: Int): String
}
