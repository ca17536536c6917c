/*
 * Mutable holder for a book id, type and chapter download state.
 */
package com.tencent.calvaza.offline.model

class DownloadInfo(var bookId: String?, var type: Int) {
    var downloadMaxChapterIdx = 0
    var isNoMoreChapter = false
}
