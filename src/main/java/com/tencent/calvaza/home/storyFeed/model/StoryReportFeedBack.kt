/*
 * Holds a feedback entry's id and wording, both empty by default.
 */
package com.tencent.calvaza.home.storyFeed.model

class StoryReportFeedBack {
    var id = ""

    var wording = ""
}
