/*
 * Mutable holder for reviews. By default its list is empty, maxIdx is 0, hasMore is 1 and dirty is
 * false.
 */
package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.model.domain.Review

class UnderLineReview {
    var reviews: List<Review> = emptyList()
    var maxIdx: Int = 0
    var hasMore: Int = 1
    var dirty: Boolean = false
}
