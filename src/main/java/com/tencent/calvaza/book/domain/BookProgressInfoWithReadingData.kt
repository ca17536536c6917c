/*
 * Adds reading time, progress and a started flag to BookProgressInfo.
 */
package com.tencent.calvaza.book.domain

import com.tencent.calvaza.kvDomain.customize.BookProgressInfo

class BookProgressInfoWithReadingData : BookProgressInfo() {
    var readingTime: Int = 0
    var progress: Int = 0
    var isStartReading = false
}
