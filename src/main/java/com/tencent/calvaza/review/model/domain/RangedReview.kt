package com.tencent.calvaza.review.model.domain

import com.tencent.calvaza.model.domain.Review

class RangedReview : Review() {
    var rangeStart: Int = -1
        private set
    var rangeEnd: Int = -1
        private set
    var isPageReview: Boolean = true
        private set

    override fun hashCode(): Int {
        // Only the range feeds the hash. Equal objects must also have equal ranges, so they always
        // hash alike.
        return 31 * rangeStart + rangeEnd
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }

        if (obj == null || RangedReview::class.java != obj::class.java) {
            return false
        }

        return if (! super.equals(obj)) {
            false
        } else rangeStart == (obj as RangedReview).rangeStart && rangeEnd == obj.rangeEnd
    }

    fun isRangeValidate(): Boolean {
        // Both stay -1 until parseRange runs on a non-null range.
        return rangeStart != -1 && rangeEnd != -1
    }

    fun parseRange() {
        val orignalRange = range
        if (orignalRange != null) {
            // 先按照 "-" 切割
            val rangePair = orignalRange.split("-")
            if (rangePair.isEmpty())
                return

            // 开始位置如果解析失败的话, 就从 0 开始
            rangeStart = rangePair[0].toIntOrNull() ?: 0

            if (rangePair.size == 1) {
                // 只有一个位置时, rangeEnd 和 rangeStart 一致
                rangeEnd = rangeStart
            } else {
                // 第二个位置解析成功时减 1, 否则和 rangeStart 一致
                rangeEnd = rangePair.getOrNull(1)?.toIntOrNull()?.minus(1) ?: rangeStart
            }
            // A single number marks a page review, and a range with a dash does not.
            isPageReview = rangePair.size == 1
        }
    }
}
