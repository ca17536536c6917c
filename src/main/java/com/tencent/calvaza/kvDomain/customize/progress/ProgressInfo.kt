/*
 * Flattens either a book or a lecture progress record into one comparable object tagged with a
 * Type. Each secondary constructor copies its relevant source fields and leaves the rest at their
 * defaults, so an instance built from a lecture keeps chapter fields at 0 and pageOffset at -1.
 * compareTo orders instances by updateTime alone, so an ascending sort puts the oldest first.
 */
package com.tencent.calvaza.kvDomain.customize.progress

import java.util.Date

/**
 * 进度信息Bean
 */
@Suppress("MemberVisibilityCanBePrivate")
class ProgressInfo : Comparable<ProgressInfo> {
    /**
     * 进度类型，LOCAL_ 开头的为对应类型的本地进度
     */
    enum class Type {
        TTS, //讲书阅读进度
        LOCAL_TTS,
        READ, //翻书阅读进度
        LOCAL_READ,
        LECTURE, //音频播放进度
        LOCAL_LECTURE,
    }

    /**
     * The no-argument constructor leaves this as LOCAL_READ.
     */
    var type = Type.LOCAL_READ

    //----------------CalvaZa----------------
    /**
     * 阅读: 章节id
     */
    var chapterUid: Int = 0
    var chapterIdx: Int = 0 //书籍首次打开同步进度时没办法知道章节序号，后续再获取
    var chapterOffset: Int = 0 //直接定位到章节内部，而不是传入进度offset
    // 页码信息仅用于搜索页码跳转使用，跳转完就无效了，不构成正常阅读进度
    var pageOffset: Int = -1
    var appId: String? = null
    var bookVersion: Int = 0
    var summary: String? = null
    var updateTime = Date()
    //----------------Lecture----------------
    var offset: Int = 0
    var reviewId = ""
    var userVid = ""

    constructor()

    /**
     * True for both the remote and local read types; the TTS and lecture types return false.
     */
    fun isReadProgress() = type == Type.READ || type == Type.LOCAL_READ

    override fun toString(): String {
        return "ProgressInfo(type=$type, chapterUid=$chapterUid, chapterOffset=$chapterOffset, bookVersion=$bookVersion, appId=$appId, summary=$summary, updateTime=$updateTime, offset=$offset, reviewId='$reviewId', pageOffset=$pageOffset)"
    }

    override fun compareTo(other: ProgressInfo): Int {
        // Equal update times compare as 0 even when type or position differ.
        return updateTime.compareTo(other.updateTime)
    }

    /**
     * Copies every BookProgressInfo field except synckey and installId, and chapterIdx carries
     * over even when it holds the -2 undefined sentinel.
     */
    constructor(progressInfo: BookProgressInfo, type: Type = Type.LOCAL_READ) : this() {
        chapterUid = progressInfo.chapterUid
        chapterIdx = progressInfo.chapterIdx
        chapterOffset = progressInfo.chapterOffset
        appId = progressInfo.appId
        bookVersion = progressInfo.bookVersion
        summary = progressInfo.summary
        updateTime = progressInfo.updateTime
        // Overwrites the -1 default, so a source left at its own default of 0 yields 0 here.
        pageOffset = progressInfo.pageOffset
        this.type = type
    }

    /**
     * Copies no chapter fields and drops the source's progress, synckey and installId values.
     */
    constructor(progressInfo: LectureProgressInfo, type: Type = Type.LOCAL_LECTURE) : this() {
        appId = progressInfo.appId
        summary = progressInfo.summary
        updateTime = progressInfo.updateTime
        offset = progressInfo.offset
        reviewId = progressInfo.reviewId
        userVid = progressInfo.userVid
        this.type = type
    }
}
