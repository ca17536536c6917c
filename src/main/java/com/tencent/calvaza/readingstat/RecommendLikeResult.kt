/*
 * Carries a recommendation's like count, time and flag, defaulting to 0, null and false.
 */
package com.tencent.calvaza.readingstat

import java.util.Date

class RecommendLikeResult {
    var likesCount = 0
    var recommendTime: Date? = null
    var isLike = false
}
