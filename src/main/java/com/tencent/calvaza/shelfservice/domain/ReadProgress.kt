/*
 * Mutable record of one book's reading position, where chapterIdx defaults to -2 and updateTime to
 * the epoch.
 */
package com.tencent.calvaza.shelfservice.domain

import java.util.Date

class ReadProgress {
    var bookId: String? = null
    var progress = 0
    var synckey: Long = 0
    var chapterUid = 0
    var chapterIdx = -2
    var updateTime: Date = Date(0L)
    var chapterOffset = 0
    var appId: String? = null
}
