/*
 * Shows the review that a review quotes, or a tip in its place when that quote is missing, deleted
 * or of an unsupported type. Subclasses supply the layout through getLayout, which init inflates
 * into this view, and fill in the quote body through onRender, which render calls only for a
 * usable quote. render also decides which book a tap on the book layout reports: the quote's book
 * when the quote shows, else the outer review's book. Taps on the quote container and the book
 * layout are passed to listener and do nothing while it is null.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.ui.base.bindAndSetOnClick
import com.tencent.calvaza.ui.base.bindView
import kotlin.jvm.JvmOverloads

abstract class ReviewDetailQuoteBaseView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null) : QMUILinearLayout(context, attrs) {

    /**
     * Set by every render call and read by the book layout's click handler; before the first
     * render it is null, so a tap there reports nothing.
     */
    private var mBook: Book? = null
    protected val mQuoteReviewContainer: LinearLayout by bindAndSetOnClick(R.id.review_quote_container) {
        listener?.onClickReviewQuote()
    }
    private val mQuoteReviewTipContainer: FrameLayout by bindView(R.id.review_quote_tip_container)
    private val mQuoteReviewTipTv: TextView by bindView(R.id.review_quote_tip_tv)
    protected val mBookLayout: ReviewDetailBookLayout by bindAndSetOnClick(R.id.book_layout) {
        mBook?.let {
            listener?.onClickBookInfo(it)
        }
    }
    /**
     * Resolved once at construction and used only for the two dividers set up in init.
     */
    private val mSeparatorColor: Int = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator)
    protected var mPaddingHor: Int
    var listener: ActionListener? = null
        set(value) {
            field = value
        }

    init {
        // The layout has to be inflated into this view first, because every bound view above is a
        // child of it.
        LayoutInflater.from(context).inflate(getLayout(), this)
        mPaddingHor = resources.getDimensionPixelSize(R.dimen.review_detail_shadow_container_padding_horizontal)
        // Top and bottom dividers have zero insets, a height of 1 and the separator color.
        super.updateTopDivider(0,0,1,mSeparatorColor)
        super.updateBottomDivider(0,0,1,mSeparatorColor)
        orientation = LinearLayout.VERTICAL
    }


    fun render(review: ReviewWithExtra) {
        val quoteReview = review.refReview
        // Three cases fall back to the tip: no quoted review, a refReviewId with the "delete_"
        // prefix, or a quote type the service reports as invalid.
        if (quoteReview == null || review.refReviewId.startsWith("delete_")
                || SingleReviewService.isTypeInvalid(quoteReview.type)) {
            mQuoteReviewTipContainer.visibility = View.VISIBLE
            mQuoteReviewContainer.visibility = View.GONE
            mBookLayout.visibility = View.GONE
            // Checked first because "delete_art_" also starts with "delete_"; for example,
            // "delete_art_x" shows the article tip even when quoteReview is null.
            if (review.refReviewId.startsWith("delete_art_")) {
                mQuoteReviewTipTv.setText(R.string.article_quote_delete_tip)
            } else if (quoteReview != null && SingleReviewService.isTypeInvalid(quoteReview.type)) {
                mQuoteReviewTipTv.setText(R.string.review_quote_not_support_tip)
            } else {
                mQuoteReviewTipTv.setText(R.string.review_quote_delete_tip)
            }
            // The book layout is hidden in this branch, but a book is still recorded, taken from
            // the outer review.
            mBook = review.book
        } else {
            mQuoteReviewTipContainer.visibility = View.GONE
            mQuoteReviewContainer.visibility = View.VISIBLE
            mBook = quoteReview.book
            // The book layout's visibility is not reset here, so each subclass decides whether it
            // shows.
            onRender(quoteReview)
        }
    }

    protected abstract fun onRender(quoteReview: ReviewWithExtra)

    protected abstract fun getLayout(): Int


    /**
     * render calls none of these methods; the views only forward taps to them.
     */
    interface ActionListener {
        fun gotoBookReader(review: ReviewWithExtra)
        fun onClickReviewQuote()
        fun onClickBookInfo(book: Book)

        /**
         * The quoted review's author (avatar or name) was tapped; listeners that open no profile
         * keep this default.
         */
        fun gotoProfile(user: User) {}
    }
}
