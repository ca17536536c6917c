/*
 * Pairs a review item with its story feed meta; either may be null.
 */
package com.tencent.calvaza.home.storyFeed.model

import com.tencent.calvaza.model.domain.StoryFeedMeta
import com.tencent.calvaza.review.model.domain.ReviewItem

class ReviewItemWithMeta {
    var review: ReviewItem? = null
    var meta: StoryFeedMeta? = null
}
