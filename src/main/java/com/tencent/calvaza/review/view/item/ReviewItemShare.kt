package com.tencent.calvaza.review.view.item

/**
 * Whether a review list item shows its share button: on every review, only on the user's own
 * reviews, or never.
 */
enum class ReviewItemShare {
    SHAREALL,
    SHAREMINE,
    NOSHARE
}
