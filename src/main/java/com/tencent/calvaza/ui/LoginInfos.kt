/*
 * Mutable holder for book, chapter and review identifiers, with chapterUid starting at
 * Int.MIN_VALUE.
 */
package com.tencent.calvaza.ui

class LoginInfos() {

    var bookId: String = ""

    var chapterUid = Int.MIN_VALUE

    var chapterReviewId: String = ""

    var bookType: Int = 0

    var storyfeed: Boolean = false
}
