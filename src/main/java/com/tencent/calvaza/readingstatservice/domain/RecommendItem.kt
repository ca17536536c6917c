/*
 * Mutable holder for one recommendation: its user, like count, liked flag and time.
 */
package com.tencent.calvaza.readingstatservice.domain

import com.tencent.calvaza.model.domain.User
import java.util.Date

class RecommendItem {
    var user: User? = null
    var likesCount: Int = 0
    var isLike: Boolean = false
    var recommendTime: Date? = null
}
