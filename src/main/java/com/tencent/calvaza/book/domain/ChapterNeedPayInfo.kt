/*
 * Holds summary text, a pay type code and a float price; all start null or zero.
 */
package com.tencent.calvaza.book.domain

class ChapterNeedPayInfo {
    var summary: String? = null
    var payType :Int = 0
    var price :Float = 0f
}
