/*
 * Carries a like flag, like count and recommendation time, with no logic.
 */
package com.tencent.calvaza.readingstatservice.domain

import java.util.Date

class RecommendLikeResult {
    var isLike: Boolean = false
    var likesCount: Int = 0
    var recommendTime: Date? = null
}
