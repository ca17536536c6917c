package com.tencent.calvaza.review.view.item

/**
 * Where a review list item is shown; a ReviewUIConfig names it so the item can report and lay
 * itself out for that screen.
 */
enum class ReviewLocation {
    REVIEW_BOOK_DETAIL,
    REVIEW_CIRCLE,
    REVIEW_DISCUSSION_FRIENDS,
    REVIEW_DISCUSSION_WOUNDERFUL,
    REVIEW_MINE,
    REVIEW_PROFILE
}
