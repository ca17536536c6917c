/*
 * Adds a book position to the shared progress record: chapter uid, chapter and page offsets, a
 * book version and a chapter index.
 */
package com.tencent.calvaza.kvDomain.customize

open class BookProgressInfo : BaseProgressInfo() {
    var chapterUid: Int = 0
    var chapterOffset: Int = 0
    var pageOffset: Int = 0

    companion object {
        const val CHAPTER_IDX_VIRTUAL = -1

        //默认值，未赋值
        const val CHAPTER_IDX_UNDEFINED = -2
    }

    var bookVersion: Int = 0

    /**
     * Starts at the -2 marker, so a never-assigned index is told apart from the -1 virtual marker.
     */
    var chapterIdx: Int = CHAPTER_IDX_UNDEFINED

    /**
     * chapterIdx is left out of this string.
     */
    override fun toString(): String {
        return "BookProgressInfo(chapterUid=$chapterUid, chapterOffset=$chapterOffset, pageOffset=$pageOffset, " +
                "appId=$appId, bookVersion=$bookVersion, summary=$summary, updateTime=$updateTime)"
    }
}
