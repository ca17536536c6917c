/*
 * Carries the arguments for opening the listening screen on one book. The book id and entry source
 * are required, and the other fields start at values that mean unset: empty string, -1,
 * Int.MIN_VALUE, false or null. The secondary constructor fills in the reading position, and reset
 * clears most fields so one instance can be reused.
 */
package com.tencent.calvaza.lecture.fragment

import com.tencent.calvaza.home.storyFeed.model.StoryFeedDeliverMeta

class LectureConstructorData(var bookId: String,
                             var from: BookLectureFrom) {
    var userVid = ""
    var shouldPlayReviewId = "" // 指定会播放Review id，为空时走默认逻辑
    var isLectureGift = false
    /**
     * Int.MIN_VALUE, not -1, marks that no chapter has been chosen.
     */
    var chapterUid = Int.MIN_VALUE
    var posInChar = -1
    var page = -1
    var focusTTS = false
    var tipsPage = -1
    var autoPlay = false
    var isMp = false
    var isTTS = false
    var deliverMeta: StoryFeedDeliverMeta? = null
    var commentId : String? = null

    /**
     * Leaves from, isMp and isTTS as they were, and bookId becomes an empty string.
     */
    fun reset() {
        bookId = ""
        userVid = ""
        shouldPlayReviewId = ""
        isLectureGift = false
        chapterUid = Int.MIN_VALUE
        posInChar = -1
        page = -1
        focusTTS = false
        tipsPage = -1
        autoPlay = false
        deliverMeta = null
        commentId = null
    }

    constructor(bookId: String, from: BookLectureFrom, chapterUid: Int, posInChar: Int, page: Int, tipsPage: Int) : this(bookId, from) {
        this.chapterUid = chapterUid
        this.posInChar = posInChar
        // Any negative page becomes -1, e.g. -5 is stored as -1, so callers can test for the
        // single unset value.
        this.page = if (page < 0) -1 else page
        this.tipsPage = tipsPage
    }

    override fun toString(): String {
        return "LectureConstructorData(" +
                "bookId='$bookId', " +
                "from=$from, " +
                "userVid='$userVid'," +
                " shouldPlayReviewId='$shouldPlayReviewId', " +
                "isLectureGift=$isLectureGift," +
                " chapterUid=$chapterUid, " +
                "posInChar=$posInChar, " +
                "page=$page, " +
                "focusTTS=$focusTTS," +
                " tipsPage=$tipsPage), " +
                "autoPlay=$autoPlay, " +
                "isMP=$isMp, " +
                "isTTS: $isTTS"
    }
}
