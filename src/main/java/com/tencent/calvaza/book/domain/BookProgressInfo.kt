/*
 * Extends shared progress with book version and chapter position; chapterIdx starts at
 * CHAPTER_IDX_UNDEFINED (-2), apart from CHAPTER_IDX_VIRTUAL (-1), so an unset index stays
 * distinguishable.
 */
package com.tencent.calvaza.book.domain

open class BookProgressInfo : BaseProgressInfo() {
    var bookVersion: Int = 0
    var chapterIdx: Int = CHAPTER_IDX_UNDEFINED
    var chapterUid: Int = 0
    var chapterOffset: Int = 0
    var pageOffset : Int = 0

    companion object {
        const val CHAPTER_IDX_UNDEFINED: Int = -2
        const val CHAPTER_IDX_VIRTUAL: Int = -1
    }

    /**
     * chapterIdx is not included in the string.
     */
    override fun toString(): String {
        return "BookProgressInfo(chapterUid=$chapterUid, chapterOffset=$chapterOffset, pageOffset=$pageOffset, appId=$appId, bookVersion=$bookVersion, summary=$summary, updateTime=$updateTime)"
    }


}
