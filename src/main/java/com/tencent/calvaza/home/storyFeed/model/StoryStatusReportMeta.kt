/*
 * Carries report fields for a story feed item, filled in from a StoryFeedMeta.
 */
package com.tencent.calvaza.home.storyFeed.model

import com.tencent.calvaza.model.domain.StoryFeedMeta

open class StoryStatusReportMeta {

    var hints: String = ""

    var kkDocId: String = ""

    var kkVideoId: String = ""

    var kkChannel: Int = 0

    var kkDocPos: Int = 0

    var kkRelevantChannel: Int = 0

    var kkItemType: Int = 0

    var kkOffset: Long = 0

    var kkSearchId = ""

    var kkItemExpands = ""

    /**
     * Overwrites every field: nullable strings on the meta become empty strings and numbers copy
     * across as they are. Calling it twice leaves only the second meta's values.
     */
    fun fillWithMeta(storyFeedMeta: StoryFeedMeta) {
        storyFeedMeta.let {
            hints = it.hints ?: ""
            kkDocId = it.kkDocId ?: ""
            kkVideoId = it.kkVideoId ?: ""
            kkDocPos = it.kkDocPos
            kkChannel = it.kkChannel
            kkItemExpands = it.kkItemExpands ?: ""
            kkRelevantChannel = it.kkRelevantChannel
            kkSearchId = it.kkSearchId ?: ""
            kkOffset = it.kkOffset
            kkItemType = it.kkItemType
        }
    }
}
