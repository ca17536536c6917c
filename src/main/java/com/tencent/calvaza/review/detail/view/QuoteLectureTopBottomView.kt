/*
 * Shows the top block of a review quoting a lecture review. The quote view sits full width at the
 * parent top, and the time row is anchored below it. The view is rendered after the base render,
 * and lecture, quote and profile taps are routed to the page callback.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.alignParentHor
import com.tencent.calvaza.ui.kotlin.constraintParentId

/**
 * 原笔记是新版讲书笔记
 */
class QuoteLectureTopBottomView(context: Context,
                                override val callback: ReviewDetailTopView.Callback,) : RichReviewDetailTopBottomView(context, callback), ReviewDetailNewLectureQuoteView.ActionListener {

    /**
     * Private, unlike the sibling views, so other code must go through render and the callbacks.
     */
    private val lectureView: ReviewDetailNewLectureQuoteView = ReviewDetailNewLectureQuoteView(context).apply {
        id = p.a()
        listener = this@QuoteLectureTopBottomView
    }

    init {
        addView(lectureView, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            alignParentHor()
            topToTop = constraintParentId
        })
        adjustTimeTopId(lectureView.id)
    }

    override fun render(reviewWithExtra: ReviewWithExtra, imgFetcher: ImageFetcher) {
        super.render(reviewWithExtra, imgFetcher)
        lectureView.render(reviewWithExtra, imgFetcher)

    }

    /**
     * Navigates with the review the quote view passes in, not with the review held by the base
     * class.
     */
    override fun onClickLecture(reviewWithExtra: ReviewWithExtra) {
        callback.gotoLecture(reviewWithExtra)
    }

    override fun onClickReviewQuote() {
        // Reads the quoted review from the stored review, so a tap before render, or on a review
        // that quotes nothing, is ignored.
        mReview?.refReview?.let {
            callback.goRefReview(it)
        }
    }

    override fun gotoProfile(user: User) {
        callback.goToProfile(user)
    }
}
