/*
 * Defines the JSON body of a reading report as mutable fields that fastjson serializes.
 * Annotations rename some keys and keep inMyShelf and voiceType out of the output. convertFrom
 * copies reading state from another body onto this one and keeps this body's own bookId and
 * bookVersion. toString gives a one-line form for logs.
 */
package com.tencent.calvaza.reportservice.domain

import com.alibaba.fastjson.annotation.JSONField

// 阅读上报的body
open class BaseBookReadPostBody constructor(
        var bookId: String,
        var bookVersion: Int
) {
    var isFinish: Boolean = false  //是否读完本书
    /**
     * inMyShelf stays in memory and is copied by convertFrom, but it is never written to JSON.
     */
    @JSONField(serialize = false)
    var inMyShelf: Boolean = false  //是否加入书架
    var summary: String = "" // 上次阅读的摘要信息
    var progress: Int = 0   //阅读进度
    var readingTime: Int = 0  //本次读的时长

    var ttsTime: Int = 0  // 听书时长
    var lectureTime: Int = 0  // 听课时长
    /**
     * The JSON key is novalTime whatever the Kotlin property is called, so renaming the property
     * leaves the wire format unchanged.
     */
    @JSONField(name = "novalTime")
    var novelTime: Int = 0  // 听小说时长
    var timestamp: Long = 0
    var currentProgress: Int = 0
    var risk: Int = 0

    /**
     * Kotlin names these accessors getResendReadingInfo() and setResendReadingInfo(), so both are
     * annotated to keep the JSON key isResendReadingInfo.
     */
    @get:JSONField(name = "isResendReadingInfo")
    @set:JSONField(name = "isResendReadingInfo")
    var resendReadingInfo: Int = 0
    /**
     * 1听讲信息，0阅读信息
     */
    @get:JSONField(name = "isLecture")
    @set:JSONField(name = "isLecture")
    var isLecture: Int = 0

    @JSONField(name = "autoTime")
    var autoTime: Int = 0  // 自动阅读的时长

    /**
     * voiceType defaults to -1 and, like inMyShelf, is left out of the serialized body.
     */
    @JSONField(serialize = false)
    var voiceType: Int = -1

    var lectureTextTime = 0L
    var appId: String = ""
    var installId: String = ""
    var deviceId = ""
    var random = 0   //随机数
    var recordCreateTimeZone: String = ""
    /**
     * Per-hour breakdown entries, each carrying its own time zone string; the default is an empty
     * list, not null.
     */
    var hours : List<Hour> = ArrayList()
    var signature = ""

    /**
     * Leaves bookId, bookVersion, timestamp, currentProgress, risk, lectureTextTime, random,
     * recordCreateTimeZone, hours and signature untouched, so those keep this object's existing
     * values after the copy.
     */
    fun convertFrom(other: BaseBookReadPostBody) {
        isFinish = other.isFinish
        inMyShelf = other.inMyShelf
        summary = other.summary
        progress = other.progress
        readingTime = other.readingTime
        ttsTime = other.ttsTime
        lectureTime = other.lectureTime
        novelTime = other.novelTime
        resendReadingInfo = other.resendReadingInfo
        voiceType = other.voiceType
        isLecture = other.isLecture
        autoTime = other.autoTime
        appId = other.appId
        installId = other.installId
        deviceId = other.deviceId

    }

    /**
     * Leaves out timestamp, currentProgress, risk, lectureTextTime, random, recordCreateTimeZone,
     * hours and signature.
     */
    override fun toString(): String {
        return "BaseBookReadPostBody(bookId='$bookId', appId=$appId, installId=$installId, deviceId=$deviceId, bookVersion=$bookVersion, isFinish=$isFinish, inMyShelf=$inMyShelf, summary='$summary', progress=$progress, readingTime=$readingTime, ttsTime=$ttsTime, lectureTime=$lectureTime, novelTime=$novelTime, isResendReadingInfo=$resendReadingInfo, voiceType=$voiceType, isLeture:$isLecture, autoTime:$autoTime)"
    }


}
