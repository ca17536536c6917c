/*
 * Contract of a download request: the book, its chapters both as a uid list and as a range string,
 * and mode flags.
 */
package com.tencent.calvaza.bookdownloadservice.model

import com.tencent.calvaza.storage.BookType

interface BookDownloadRequestInterface {
    val bookId: String
    var chapterUids: List<Int>
    var chapters: String
    val quoteReviewerVid: String
    val isPreload: Boolean
    val bookType: BookType
    var isOffline:Boolean
    var isPreview:Boolean
}
