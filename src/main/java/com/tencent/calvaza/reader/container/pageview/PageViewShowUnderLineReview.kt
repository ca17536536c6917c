/*
 * Opens the page view's review display for one underline and its reviews.
 */
package com.tencent.calvaza.reader.container.pageview

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.viewmodel.UIUnderLine
import kotlin.ranges.IntRange

internal class PageViewShowUnderLineReview(private val underline: UIUnderLine, private val pageView: PageView, private val reviews: List<Review>) {
    fun run() {
        // Falls back to startPos..endPos when no top action range is set, so first and last are
        // then those two positions.
        val topActionRange = underline.topActionRange
            ?: IntRange(underline
                    .startPos, underline.endPos)
        pageView.showReview(null, reviews, topActionRange.first, topActionRange.last, underline, false, true)
    }
}
