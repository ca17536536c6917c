/*
 * Holds a chapter uid, an offset within that chapter and a translation status string.
 */
package com.tencent.calvaza.bookservice.domain

class BookTransRecord {
    var chapterUid: Int = 0
    var chapterOffset: Int = 0
    var transStatus: String = ""
}
