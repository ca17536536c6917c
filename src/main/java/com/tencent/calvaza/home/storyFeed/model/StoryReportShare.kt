/*
 * Holder for share report fields: video URL, video id, shareType, toVid.
 */
package com.tencent.calvaza.home.storyFeed.model

@Suppress("unused")
class StoryReportShare {
    var videoUrl: String = ""

    var videoId: String = ""

    var shareType: Int = 0

    var toVid: String = ""
}
