/*
 * Builds a review detail header layout with a quote block at the top, and passes the quote block's
 * id to the inherited adjustTimeTopId. render sends the review to the superclass and then to the
 * quote view. The quote view reports actions back through ActionListener, and each one goes to the
 * shared callback to open the reader, the book detail or the referenced review.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.review.model.ReviewWithExtra

import org.jetbrains.anko.wrapContent

class QuoteNormalTopBottomView : RichReviewDetailTopBottomView, ReviewDetailQuoteBaseView.ActionListener {

    /**
     * Setting this view as the listener routes the quote view's actions to the overrides below.
     */
    val quoteView = ReviewDetailGeneralQuoteView(context).also {
        it.id = QMUIViewHelper.generateViewId()
        it.listener = this
    }

    constructor(
            context: Context,
            callback: ReviewDetailViewCallback
    ) : super(context, callback)
    /**
     * quoteView is declared above this block, so it is already built when it is added here.
     */
    init {
        addView(quoteView, ConstraintLayout.LayoutParams(0, wrapContent).also {
            it.alignParentHor()
            it.topToTop = constraintParentId
        })
        adjustTimeTopId(quoteView.id)
    }

    override fun gotoBookReader(review: ReviewWithExtra) {
        callback.gotoBookReader(review)
    }

    override fun onClickBookInfo(book: Book) {
        callback.gotoBookDetail(book)
    }

    override fun onClickReviewQuote() {
        // Does nothing unless a review has been rendered and that review references another
        // review.
        mReview?.refReview?.let {
            callback.goRefReview(it)
        }
    }

    override fun render(reviewWithExtra: ReviewWithExtra) {
        super.render(reviewWithExtra)
        quoteView.render(reviewWithExtra)
    }
}
