/*
 * Holds mutable numbers for a document read report, each starting at zero.
 */
package com.tencent.calvaza.home.storyFeed.domain

class StoryDocReportInfo {
    var read_scrolly: Int = 0
    var duration: Long = 0
    var screen_height: Int = 0
    var doc_scrolly: Int = 0
}
