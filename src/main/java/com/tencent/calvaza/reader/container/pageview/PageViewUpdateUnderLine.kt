/*
 * Hands a review list and underline to the page view's review list popup.
 */
package com.tencent.calvaza.reader.container.pageview

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.viewmodel.UIUnderLine

internal class PageViewUpdateUnderLine(private val pageView: PageView, private val reviews: List<Review>, private val underline: UIUnderLine) {
    fun run() {
        // The !! throws if the popup is null, so call this only once the popup exists.
        pageView.mReaderReviewListPopup!!.setUnderLineReview(reviews, underline)
    }
}
