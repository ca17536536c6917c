/*
 * Computes a review's sort key as chapterIdx times factor plus the first offset in its range. For
 * chapterIdx "12", range "345-360" and factor 10000000, the key is 120000345. A blank chapterIdx
 * gives 0, and a range start that does not parse counts as 0.
 */
package com.tencent.calvaza.bookreviewlistservice.model

import com.google.common.base.Optional
import com.google.common.base.Splitter
import com.google.common.primitives.Ints
import com.tencent.calvaza.model.domain.Review

object BookReviewSortFactorCalculator {
    fun calculateSortFactor(review: Review, factor: Long): Long {
        if (review.chapterIdx == null || review.chapterIdx!!.isBlank()) {
            return 0
        }
        val firstOffset = if (review.range == null || review.range!!.isBlank()) {
            0
        } else {
            Optional.fromNullable(Ints.tryParse(Splitter.on("-").split(review.range).first())).or(0)
        }
        // A non-numeric chapterIdx makes toInt throw NumberFormatException.
        return review.chapterIdx!!.toInt() * factor + firstOffset
    }
}
