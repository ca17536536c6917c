/*
 * Holder for one listening review: the review with its id, plus gender, vid, location, signature,
 * liking users, like count and comments. Every object field may be null.
 */
package com.tencent.calvaza.readingstatservice.domain

import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User

class ListenReviewItem {
    var reviewId: String? = null
    var review: Review? = null
    var gender: Int = 0
    var vid: String? = null
    var location: String? = null
    var signature: String? = null
    var likes: List<User>? = null
    var likesCount: Int = 0
    var comments: List<Comment>? = null
}
