/*
 * Holds one chapter's price, keyed by its chapterUid, for chapter-list responses.
 */
package com.tencent.calvaza.chapter.domain

class ChapterPrice {
    var chapterUid: String? = null
    var price: Float = 0.toFloat()
}
