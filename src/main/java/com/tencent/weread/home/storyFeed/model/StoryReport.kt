package com.tencent.weread.home.storyFeed.model

import com.tencent.weread.model.domain.StoryFeedMeta
import com.tencent.weread.review.model.ReviewWithExtra

/**
 * Returns null when the review has no story feed meta; otherwise copies its report fields.
 */
fun ReviewWithExtra.statusReportMeta(): StoryStatusReportMeta? {
    val storyFeedMeta: StoryFeedMeta? = this.storyFeedMeta
    return if (storyFeedMeta != null)
        StoryStatusReportMeta().also { it.fillWithMeta(storyFeedMeta) }
    else null
}
