/*
 * Mutable reading position for a book; chapterIdx starts at -2 and updateTime at the epoch until
 * set.
 */
package com.tencent.calvaza.bookshelf.domain

import java.util.Date

class ReadProgress {
    var bookId: String? = null
    var appId: String? = null
    var chapterUid: Int = 0
    var chapterIdx: Int = -2
    var chapterOffset: Int = 0
    var progress: Int = 0
    var updateTime: Date = Date(0)
}
