/*
 * Records a reading or listening position (chapter, offsets, page) tagged with a Type. Objects are
 * ordered by updateTime, so sorting puts the oldest first.
 */
package com.tencent.calvaza.model.customizeDomain

import java.util.Date

class ProgressInfo : Comparable<ProgressInfo> {

    enum class Type {
        TTS,

        LOCAL_TTS,

        READ,

        LOCAL_READ,

        LECTURE,

        LOCAL_LECTURE
    }

    var type =  Type.LOCAL_READ
    var appId: String? = null
    var chapterUid = 0
    var chapterOffset = 0
    var offset = 0
    var bookVersion = 0
    var summary: String? = null
    var updateTime = Date()
    var reviewId = ""

    /**
     * -1 stands for no local page, since real pages are zero or more.
     */
    var localPage = -1

    var userVid = ""

    /**
     * Only READ and LOCAL_READ count as reading progress. The TTS and lecture kinds return false.
     */
    val isReadProgress: Boolean
        get() = type == Type.READ || type == Type.LOCAL_READ

    override fun toString(): String {
        return "ProgressInfo(type=$type, chapterUid=$chapterUid, " +
                "chapterOffset=$chapterOffset, bookVersion=$bookVersion, " +
                "appId=$appId, summary=$summary, updateTime=$updateTime, " +
                "offset=$offset, reviewId='$reviewId', localPage=$localPage)"
    }

    /**
     * Compares only the timestamps. Two entries saved at the same moment compare as 0 even when
     * their positions differ.
     */
    override fun compareTo(other: ProgressInfo): Int {
        return updateTime.compareTo(other.updateTime)
    }
}
