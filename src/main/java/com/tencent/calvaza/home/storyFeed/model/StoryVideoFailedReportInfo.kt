/*
 * Holder for a failed video report: url, vid, cdn_source_type.
 */
package com.tencent.calvaza.home.storyFeed.model

@Suppress("unused")
class StoryVideoFailedReportInfo {
    var url: String = ""

    var vid: String = ""

    var cdn_source_type: Int = 0
}
