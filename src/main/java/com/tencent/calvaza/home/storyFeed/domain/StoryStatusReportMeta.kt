/*
 * Holds ten report fields copied from a story feed meta, with empty strings and zeros as defaults.
 */
package com.tencent.calvaza.home.storyFeed.domain

import com.tencent.calvaza.model.domain.StoryFeedMeta

open class StoryStatusReportMeta {
    var hints: String = ""
    var kkDocId: String = ""
    var kkVideoId: String = ""
    var kkDocPos: Int = 0
    var kkChannel: Int = 0
    var kkItemExpands: String = ""
    var kkRelevantChannel: Int = 0
    var kkSearchId: String = ""
    var kkOffset: Long = 0
    var kkItemType: Int = 0
    /**
     * Overwrites all ten fields. Null strings from the source become empty strings, and numbers
     * are copied as they are.
     */
    fun fillWithMeta(storyFeedMeta: StoryFeedMeta) {
        hints = storyFeedMeta.hints ?: ""
        kkDocId = storyFeedMeta.kkDocId ?: ""
        kkVideoId = storyFeedMeta.kkVideoId ?: ""
        kkDocPos = storyFeedMeta.kkDocPos
        kkChannel = storyFeedMeta.kkChannel
        kkItemExpands = storyFeedMeta.kkItemExpands ?: ""
        kkRelevantChannel = storyFeedMeta.kkRelevantChannel
        kkSearchId = storyFeedMeta.kkSearchId ?: ""
        kkOffset = storyFeedMeta.kkOffset
        kkItemType = storyFeedMeta.kkItemType
    }
}
