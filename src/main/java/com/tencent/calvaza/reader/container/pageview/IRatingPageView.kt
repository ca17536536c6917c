/*
 * Views and popup action a rating page exposes, implemented by FinishReadingRatingPageView.
 */
package com.tencent.calvaza.reader.container.pageview

interface IRatingPageView {
    val bookStarView: FinishReadingPageBookStarView

    val bookRateBar: FinishReadingPageRateBar

    fun showReviewListPopup()

    val reviewContainer: IFinishReadingReviewContainer
}
