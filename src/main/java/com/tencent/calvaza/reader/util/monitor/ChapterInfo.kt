/*
 * JSON-mapped chapter header read from a recovery archive; chapterUid defaults to -1.
 */
package com.tencent.calvaza.reader.util.monitor

class ChapterInfo {
    var bookId: String? = null
    var chapterUid: Int = -1
    var story: Boolean? = null
}
