/*
 * Adds chapter and page positions to the shared progress fields. Sentinel constants mark chapter
 * values that are not set.
 */
package com.tencent.calvaza.kvDomain.customize.progress

/**
 * 阅读进度
 */
@Suppress("MemberVisibilityCanBePrivate")
open class BookProgressInfo : BaseProgressInfo() {
    companion object {
        const val CHAPTER_UID_UNDEFINED = -1
        const val CHAPTER_IDX_UNDEFINED = -2
        const val CHAPTER_IDX_VIRTUAL = -1
    }

    var bookVersion: Int = 0
    var chapterUid: Int = 0
    /**
     * Starts at -2 (undefined), which is distinct from -1, the value that marks a virtual chapter.
     */
    var chapterIdx: Int = CHAPTER_IDX_UNDEFINED
    var chapterOffset: Int = 0
    var pageOffset: Int = 0

    fun hasProgress(): Boolean {
        // Only chapterUid is checked. Because it defaults to 0, a fresh instance reports progress
        // until chapterUid is set to -1.
        return chapterUid != CHAPTER_UID_UNDEFINED
    }

    override fun toString(): String {
        return "BookProgressInfo(chapterUid=$chapterUid, chapterOffset=$chapterOffset, pageOffset=$pageOffset, appId=$appId, bookVersion=$bookVersion, summary=$summary, updateTime=$updateTime)"
    }
}
