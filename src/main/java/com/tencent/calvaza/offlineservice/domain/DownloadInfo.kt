/*
 * A mutable download record: book id and type, plus a chapters-exhausted flag and a maximum
 * chapter index, which start at false and zero.
 */
package com.tencent.calvaza.offlineservice.domain

class DownloadInfo constructor(var bookId : String?, var type : Int) {
    var isNoMoreChapter : Boolean = false
    var downloadMaxChapterIdx : Int = 0
}
