package com.tencent.calvaza.home.LightReadFeed.model

import com.tencent.calvaza.review.model.ReviewWithExtra

/**
 * A recommended review in the light-read feed with the line shown above it (why it is
 * recommended); an empty tips string means no line of its own.
 */
class ReviewAndTips {
    var reviewWithExtra: ReviewWithExtra? = null
    var tips: String = ""
}
