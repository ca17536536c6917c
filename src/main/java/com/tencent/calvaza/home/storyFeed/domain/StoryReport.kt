/*
 * Builds a report meta from a review's story feed meta, or returns null when that meta is absent.
 */
package com.tencent.calvaza.home.storyFeed.domain

import com.tencent.calvaza.review.model.ReviewWithExtra

fun ReviewWithExtra.statusReportMeta(): StoryStatusReportMeta? {
    return storyFeedMeta?.let {
        StoryStatusReportMeta().apply {
            fillWithMeta(it)
        }
    }
}
