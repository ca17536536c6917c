/*
 * Chapter text plus a trial-reading flag that defaults to true.
 */
package com.tencent.calvaza.book.domain

class BookChapterReadContent {
    var content = ""
    var isTraialReading = true
}
