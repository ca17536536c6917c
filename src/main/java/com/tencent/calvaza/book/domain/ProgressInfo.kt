/*
 * Unifies reading and lecture progress in one record tagged by Type. The secondary constructors
 * copy shared and source-specific fields from a BookProgressInfo or a LectureProgressInfo,
 * defaulting to the local type. compareTo uses updateTime alone, so sorting puts the oldest record
 * first.
 */
package com.tencent.calvaza.book.domain

import java.util.Date

class ProgressInfo() : Comparable<ProgressInfo> {
    enum class Type {
        TTS,
        LOCAL_TTS,
        READ,
        LOCAL_READ,
        LECTURE,
        LOCAL_LECTURE
    }

    var type: Type = Type.LOCAL_READ
    var updateTime: Date = Date()

    // Lecture
    var reviewId: String = ""
    var localPage: Int = -1

    // Read
    var chapterUid: Int = 0
    var chapterOffset: Int = 0
    var appId: String? = null
    var bookVersion: Int = 0
    var summary: String? = null

    var offset: Int = 0

    /**
     * chapterIdx and pageOffset are not copied; offset, reviewId and localPage keep their
     * defaults.
     */
    constructor(progressInfo: BookProgressInfo, type: Type = Type.LOCAL_READ) : this() {
        chapterUid = progressInfo.chapterUid
        chapterOffset = progressInfo.chapterOffset
        appId = progressInfo.appId
        bookVersion = progressInfo.bookVersion
        summary = progressInfo.summary
        updateTime = progressInfo.updateTime
        this.type = type
    }

    /**
     * chapterUid, chapterOffset and bookVersion stay 0, and localPage stays -1.
     */
    constructor(progressInfo: LectureProgressInfo, type: Type = Type.LOCAL_LECTURE) : this() {
        appId = progressInfo.appId
        summary = progressInfo.summary
        updateTime = progressInfo.updateTime
        offset = progressInfo.offset
        reviewId = progressInfo.reviewId
        this.type = type
    }

    /**
     * Records with equal updateTime compare as 0 whatever their type or position.
     */
    override fun compareTo(other: ProgressInfo): Int {
        return updateTime.compareTo(other.updateTime)
    }

    override fun toString(): String {
        return "ProgressInfo(type=$type, chapterUid=$chapterUid, chapterOffset=$chapterOffset, bookVersion=$bookVersion, appId=$appId, summary=$summary, updateTime=$updateTime, offset=$offset, reviewId='$reviewId', localPage=$localPage)"
    }


    /**
     * TTS and lecture types, local or not, return false.
     */
    fun isReadProgress():Boolean{
        return type == Type.READ || type == Type.LOCAL_READ
    }

}
