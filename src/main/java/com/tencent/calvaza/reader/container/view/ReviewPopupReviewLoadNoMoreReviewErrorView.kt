package com.tencent.calvaza.reader.container.view

import com.tencent.calvaza.model.domain.Review

/**
 * Placeholder review item marking that no more reviews could be loaded.
 */
class ReviewPopupReviewLoadNoMoreReviewErrorView : Review() {

	init {
		// Every instance shares this fixed reviewId.
		reviewId = "ReviewPopupReviewLoadNoMoreReviewErrorView"
	}
}
