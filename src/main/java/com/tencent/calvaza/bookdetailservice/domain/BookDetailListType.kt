/*
 * Integer list-type codes, where the review variants are offsets added to LIST_TYPE_REVIEW.
 */
package com.tencent.calvaza.bookdetailservice.domain

object BookDetailListType {
    const val LIST_TYPE_REVIEW = 2
    /**
     * 最近
     * */
    const val LIST_TYPE_REVIEW_RECENT = LIST_TYPE_REVIEW + 999997
    /**
     * 一星到五星评论的热度。
     * */
    const val LIST_TYPE_REVIEW_ONE_STAR = LIST_TYPE_REVIEW + 99998
    /**
     * Evaluates to 2 + 499998 = 500000.
     */
    const val LIST_TYPE_REVIEW_FIVE_STAR = LIST_TYPE_REVIEW + 499998
    /**
     * Plain values, not offsets from LIST_TYPE_REVIEW.
     */
    const val LIST_TYPE_HASMORE = 100
    const val LIST_TYPE_HASSTAR = 101
}
