/*
 * Review subclass marked only by a fixed reviewId and carrying no other data.
 */
package com.tencent.calvaza.reader.container.view

import com.tencent.calvaza.model.domain.Review

class ReviewPopupReviewLoadNoReviewErrorView: Review() {
	init {
		reviewId = "ReviewPopupReviewLoadNoReviewError"
	}
}
