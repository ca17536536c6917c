/*
 * One bookmark's book, chapter position, marked text and range; every field is nullable.
 */
package com.tencent.calvaza.storesearchservice.domain

class BookmarkInfo {
    var bookId: String? = null
    var markCount: Int? = null
    var bookMarkId: String? = null
    var chapterIdx: Int? = null
    var chapterUid: Int? = null
    var markText: String? = null
    var range: String? = null
}
