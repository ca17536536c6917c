/*
 * Builds a StoryStatusReportMeta copied from a review's storyFeedMeta, or returns null when the
 * review carries no meta.
 */
package com.tencent.calvaza.home.storyFeed.model

import com.tencent.calvaza.model.domain.StoryFeedMeta
import com.tencent.calvaza.review.model.ReviewWithExtra

fun ReviewWithExtra.statusReportMeta(): StoryStatusReportMeta? {
    val storyFeedMeta: StoryFeedMeta? = this.storyFeedMeta
    return if (storyFeedMeta != null)
        StoryStatusReportMeta().also { it.fillWithMeta(storyFeedMeta) }
    else null
}
