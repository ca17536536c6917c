/*
 * Holds a book's reading report for JSON posting via fastjson; convertFrom lets one instance take
 * over another's reading state.
 */
package com.tencent.calvaza.book.domain

import com.alibaba.fastjson.annotation.JSONField

open class BaseBookReadPostBody(var bookId: String, var bookVersion: Int) {
    var isFinish = false
    /**
     * Kept locally only; left out of the serialized JSON.
     */
    @JSONField(serialize = false)
    var inMyShelf = false
    var summary = ""
    var progress = 0
    var readingTime = 0
    var ttsTime = 0
    var lectureTime = 0
    /**
     * Sent under the JSON key "novalTime", not the property name.
     */
    @JSONField(name = "novalTime")
    var novelTime = 0
    /**
     * Defaults to -1 and, like inMyShelf, is never serialized.
     */
    @JSONField(serialize = false)
    var voiceType = -1
    /**
     * This and the next two ints go out under is-prefixed keys while holding numbers rather than
     * booleans.
     */
    @JSONField(name = "isResendReadingInfo")
    var resendReadingInfo = 0
    @JSONField(name = "isStoryFeed")
    var storyFeed = 0
    @JSONField(name = "isLecture")
    var lecture = 0 // 是否是听书

    /**
     * bookId and bookVersion are not copied, so the target keeps its own book identity; a newly
     * added field must also be copied here or it is lost.
     */
    fun convertFrom(copyFrom: BaseBookReadPostBody) {
        this.isFinish = copyFrom.isFinish
        this.inMyShelf = copyFrom.inMyShelf
        this.summary = copyFrom.summary
        this.progress = copyFrom.progress
        this.readingTime = copyFrom.readingTime
        this.ttsTime = copyFrom.ttsTime
        this.lectureTime = copyFrom.lectureTime
        this.novelTime = copyFrom.novelTime
        this.resendReadingInfo = copyFrom.resendReadingInfo
        this.voiceType = copyFrom.voiceType
        this.storyFeed = copyFrom.storyFeed
        this.lecture = copyFrom.lecture
    }

    /**
     * Unlike the JSON, this includes inMyShelf and voiceType, which helps when comparing local and
     * sent state.
     */
    override fun toString(): String {
        return "BaseBookReadPostBody(bookId='$bookId'," +
                " bookVersion=$bookVersion," +
                " isFinish=$isFinish," +
                " inMyShelf=$inMyShelf," +
                " summary='$summary'," +
                " progress=$progress," +
                " readingTime=$readingTime," +
                " ttsTime=$ttsTime, lectureTime=$lectureTime," +
                " novelTime=$novelTime," +
                " isResendReadingInfo=$resendReadingInfo," +
                " voiceType=$voiceType," +
                " isStoryFeed:$storyFeed," +
                " isLeture:$lecture)"
    }
}
