/*
 * Extends BookProgressInfo with nullable reading-session fields, where null means not set;
 * toString appends progress, isStartReading and readingTime to the parent's text.
 */
package com.tencent.calvaza.reportservice.domain

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo

open class BookProgressInfoWithReadingData : BookProgressInfo() {

    var progress: Int? = null  //阅读进度
    /**
     * Both accessors are annotated so the JSON key stays isStartReading.
     */
    @get:JSONField(name = "isStartReading")
    @set:JSONField(name = "isStartReading")
    var isStartReading: Boolean? = null  // 是否刚开始阅读

    var readingTime: Int? = null  // 阅读时长
    var recordReadingTime: Int? = null  // 记录当前阅读时长

    var startReadingTime: Long? = null  // 开始阅读时间

    override fun toString(): String {
        return super.toString() + "progress: $progress, isStartReading: $isStartReading readingTime:$readingTime"
    }

}
