/*
 * Computes a Long sort key from a review's chapter index and range start, so reviews order by
 * chapter first and by position within it.
 */
package com.tencent.calvaza.review.book.model

import com.tencent.calvaza.model.domain.Review

interface BookReviewSortFactorCalculator {

    companion object {

        // chapter index weighted by chapterSortFactor, plus the start offset of the review's range
        fun calculateSortFactor(review: Review, chapterSortFactor: Long): Long {
            val chapterIdx = review.chapterIdx
            var sortingFactor: Long = 0
            if (!chapterIdx.isNullOrBlank()) {
                val rangeAry = review.getRange()
                var startPos = 0
                if (!rangeAry.isNullOrBlank()) {
                    val subs = rangeAry.split("-")
                    // With chapterIdx "3", range "120-180" and factor 10000000, the key is 3 *
                    // 10000000 + 120 = 30000120; an unparsable start counts as 0.
                    startPos = subs.first().toIntOrNull() ?: 0
                }
                sortingFactor = chapterIdx.toInt() * chapterSortFactor + startPos
            }

            return sortingFactor
        }
    }
}
