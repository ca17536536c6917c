package com.tencent.calvaza.book.kol.model

import com.tencent.calvaza.review.model.ReviewWithExtra

/**
 * A review of a book's featured readers, with the text range it is attached to. The range comes
 * as "start-end" (end exclusive) or a single position for a page review; parseRange turns it into
 * rangeStart/rangeEnd (end inclusive), as RangedReview does for plain reviews.
 */
open class RangedReviewWithExtra : ReviewWithExtra() {
    var rangeStart: Int = -1
        private set
    var rangeEnd: Int = -1
        private set
    var isPageReview: Boolean = true
        private set

    fun isRangeValidate(): Boolean {
        return rangeStart != -1 && rangeEnd != -1
    }

    fun parseRange() {
        val originalRange = range ?: return
        val rangePair = originalRange.split("-")
        if (rangePair.isEmpty()) {
            return
        }
        rangeStart = rangePair[0].toIntOrNull() ?: 0
        rangeEnd = if (rangePair.size == 1) {
            rangeStart
        } else {
            rangePair.getOrNull(1)?.toIntOrNull()?.minus(1) ?: rangeStart
        }
        isPageReview = rangePair.size == 1
    }

    override fun hashCode(): Int {
        return 31 * rangeStart + rangeEnd
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || RangedReviewWithExtra::class.java != other::class.java) {
            return false
        }
        return super.equals(other) && rangeStart == (other as RangedReviewWithExtra).rangeStart && rangeEnd == other.rangeEnd
    }
}
