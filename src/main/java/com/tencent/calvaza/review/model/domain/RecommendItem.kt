/*
 * Plain holder for one recommendation: its time, user, like flag and like count.
 */
package com.tencent.calvaza.review.model.domain

import com.tencent.calvaza.model.domain.User
import java.util.Date

class RecommendItem {
    var recommendTime: Date? = null
    var user: User? = null
    var isLike: Boolean = false
    var likesCount: Int = 0
}
