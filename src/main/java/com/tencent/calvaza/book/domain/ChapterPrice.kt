/*
 * Links a chapter uid to its price as a float, default zero.
 */
package com.tencent.calvaza.book.domain

class ChapterPrice {
    var chapterUid: String? = null
    var price: Float = 0f
}
