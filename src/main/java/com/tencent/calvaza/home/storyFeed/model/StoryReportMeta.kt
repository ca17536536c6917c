/*
 * Adds video, progress, reading-time and relation fields to StoryStatusReportMeta.
 */
package com.tencent.calvaza.home.storyFeed.model

class StoryReportMeta : StoryStatusReportMeta() {
    var isMiniVideo: Boolean = false

    var progress = 0f

    var readingTime = 0

    var relatedId = ""

    var value = ""
}
