package com.tencent.calvaza.reader.container.view

import com.tencent.calvaza.model.domain.Review

/**
 * Placeholder review item shown while reviews are loading.
 */
class ReviewPopupReviewLoadingView : Review() {

	init {
		// Every instance shares this fixed reviewId.
		reviewId = "ReviewPopupReviewLoadingView"
	}
}
