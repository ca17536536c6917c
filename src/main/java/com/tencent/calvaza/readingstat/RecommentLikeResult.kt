/*
 * Mutable holder for a like flag, a like count and an optional recommend time, defaulting to
 * false, 0 and null.
 */
package com.tencent.calvaza.readingstat

import java.util.Date

class RecommentLikeResult {
    var isLike: Boolean = false
    var likesCount: Int = 0
    var recommendTime: Date? = null
}
