/*
 * Extends ReviewItem with HTML content, a sync key, a review count and nullable lists of users and
 * audio columns.
 */
package com.tencent.calvaza.review.domain

import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.User

class RichDataReviewItem : ReviewItem() {
    var htmlContent: String? = null
    var synckey: Long = 0
    var bookReviewCount: Int = 0
    var atUsers: List<User>? = null
    var refUsers: List<User>? = null
    var columns: List<AudioColumn>? = null
}
