/*
 * Holds fixed review counts for the newest, wonderful and friend-rating book review lists.
 */
package com.tencent.calvaza.review.book.domain

object BookReviewListServiceDefines {
    const val NEWEST_BOOK_REVIEW_COUNT = 5
    const val BOOK_WONDERFUL_REVIEW_COUNT = 100
    const val FRIEND_RATING_REVIEW_COUNT = 20
}
