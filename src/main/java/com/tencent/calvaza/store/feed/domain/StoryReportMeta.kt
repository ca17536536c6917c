/*
 * Extends StoryStatusReportMeta with reading progress, reported reading time, a value, a related
 * id and a mini-video flag.
 */
package com.tencent.calvaza.store.feed.domain

import com.tencent.calvaza.home.storyFeed.domain.StoryStatusReportMeta

/**
 * 订阅上报Meta
 */
class StoryReportMeta: StoryStatusReportMeta() {

    /**
     * 阅读进度
     */
    var progress: Float = 0f

    /**
     * 上报的阅读时长
     */
    var readingTime: Int = 0
    var value: String = ""
    var relatedId: String = ""

    var miniVideo: Boolean = false
}
