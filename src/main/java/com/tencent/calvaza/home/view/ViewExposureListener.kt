package com.tencent.calvaza.home.view

import com.tencent.calvaza.review.model.ReviewWithExtra

/**
 * Told when a review list item is bound for display, so the screen can report its exposure.
 */
interface ViewExposureListener {
    fun onReviewShow(reviewWithExtra: ReviewWithExtra?)
}
