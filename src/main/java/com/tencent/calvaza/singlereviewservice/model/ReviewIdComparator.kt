/*
 * Orders ReviewWithExtra items by where each reviewId sits in a given id list, so a sort follows
 * that list's order.
 */
package com.tencent.calvaza.singlereviewservice.model

import com.tencent.calvaza.review.model.ReviewWithExtra
import kotlin.comparisons.compareValues

private class ReviewIdComparator<T>(private val reviewIds: List<String>) : Comparator<Any> {
    override fun compare(o1: Any?, o2: Any?): Int {
        @Suppress("UNCHECKED_CAST")
        val oo1 = o1 as ReviewWithExtra
        @Suppress("UNCHECKED_CAST")
        val oo2 = o2 as ReviewWithExtra
        // An id missing from the list gets index -1 and sorts before every listed id; with list
        // [b, a], b sorts first.
        return compareValues(reviewIds.indexOf(oo1.reviewId), reviewIds.indexOf(oo2.reviewId))
    }

}
