/*
 * Carries a book id plus a chapterUid and charPos, both nullable.
 */
package com.tencent.calvaza.ds.fragment

class SimplePlayerInfo constructor(
    val bookId: String,
    val chapterUid: Int?,
    val charPos: Int?
)
