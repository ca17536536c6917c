/*
 * Plain mutable holder for one reader's entry: their review, comments, profile fields and likes,
 * with no logic.
 */
package com.tencent.calvaza.readingstatservice.domain

import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User

class ReadingItem {
    var vid: String? = null
    var review: Review? = null
    var wonderReview: Review? = null
    var comments: List<Comment>? = null
    var gender: Int = 0
    var location: String? = null
    var signature: String? = null
    var reviewId: String? = null
    var likes: List<User>? = null
    /**
     * Set apart from likes; nothing here keeps it equal to that list's size.
     */
    var likesCount: Int = 0
}
