/*
 * Shows the top block of a review that quotes an audio review. A ReviewDetailAudioQuoteView sits
 * full width at the parent top and gets this view as listener along with the shared
 * audioPlayContext. The base time row hangs beneath it. Taps on the quote, book and author go to
 * the page callback, and reader requests are ignored.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.alignParentHor
import com.tencent.calvaza.ui.kotlin.constraintParentId

class QuoteAudioTopBottomView(context: Context,
                              override val callback: ReviewDetailTopView.Callback, val audioPlayContext: AudioPlayContext
) : RichReviewDetailTopBottomView(context, callback), ReviewDetailQuoteBaseView.ActionListener {
    val audioView: ReviewDetailAudioQuoteView = ReviewDetailAudioQuoteView(context).apply {
        id = p.a()
        listener = this@QuoteAudioTopBottomView
        // The label is required: inside apply a bare audioPlayContext resolves to the quote view's
        // own property, which would assign it to itself.
        audioPlayContext = this@QuoteAudioTopBottomView.audioPlayContext
    }

    init {
        addView(audioView, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            alignParentHor()
            topToTop = constraintParentId
        })
        adjustTimeTopId(audioView.id)
    }

    override fun render(reviewWithExtra: ReviewWithExtra, imgFetcher: ImageFetcher) {
        super.render(reviewWithExtra, imgFetcher)
        audioView.render(reviewWithExtra)

    }

    override fun onClickReviewQuote() {
        // Uses the review stored by the base render and does nothing if that review or its quoted
        // review is null.
        mReview?.refReview?.let {
            callback.goRefReview(it)
        }
    }
    override fun onClickBookInfo(book: Book) {
        callback.gotoBookDetail(book)
    }

    /**
     * Left empty, so a reader request from the quote view has no effect here.
     */
    override fun gotoBookReader(reviewWithExtra: ReviewWithExtra) {}
    override fun gotoProfile(user: User) {
        callback.goToProfile(user)
    }
}
