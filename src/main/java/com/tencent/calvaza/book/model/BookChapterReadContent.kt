/*
 * Holds a chapter's text plus a trial-reading flag, true by default.
 */
package com.tencent.calvaza.book.model

class BookChapterReadContent {
    var isTraialReading: Boolean = true
    var content: String = ""
}
