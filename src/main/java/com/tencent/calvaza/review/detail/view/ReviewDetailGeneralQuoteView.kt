/*
 * Renders a referenced review inside a review detail page: a title line, a body text, and either a
 * comic thumbnail strip or a book layout, added to the user row drawn by the superclass. onRender
 * lets the superclass render first and then hides the body text and book layout. It then fills the
 * title and body according to the review type and chooses the comic or book attachment. Last,
 * adjustSpacing reads the final visibility of the user row, title and body to hide the whole
 * container or set the title's top margin. The three bound views come from the layout returned by
 * getLayout.
 */
package com.tencent.calvaza.review.detail.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.google.common.base.Strings
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.view.reviewitem.view.ComicsThumbsItemView
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.UIUtil
import moai.core.utilities.string.StringExtention.replaceObjcharater
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp
import com.tencent.qbar.R as CR

@SuppressLint("ViewConstructor")
@StabilityInferred(parameters = 0)
open class ReviewDetailGeneralQuoteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : ReviewDetailQuoteUserView(context, attrs) {
    /**
     * Body text view; in the type 7 branch, when the title is empty, it receives the abstract
     * instead of the title.
     */
    protected val mQuoteReviewContentTv: QMUIQQFaceView by bindView(R.id.review_quote_content)
    protected val mQuoteReviewContentTitleTv: QMUIQQFaceView by bindView(R.id.review_quote_content_title)
    /**
     * Comic thumbnail strip; onRender sets its item click to the listener's gotoBookReader.
     */
    protected val mQuoteReviewComicThumbView: ComicsThumbsItemView by bindView(R.id.comics_thumb_view)

    init {
        // Only a top divider is drawn, inset by mPaddingHor on both sides and using the shared
        // list divider height and color.
        mQuoteReviewComicThumbView.onlyShowTopDivider(mPaddingHor, mPaddingHor, context.dimen(CR.dimen.list_divider_height), ContextCompat.getColor(context, CR.color.divider))
        mQuoteReviewContentTitleTv.typeface = Typeface.DEFAULT_BOLD
    }

    override fun getLayout(): Int = R.layout.review_detail_general_quote_layout

    /**
     * Must run after every other rendering step, because it decides spacing from the views' final
     * visibility. For example, with the user row and the title visible, the title gets the dimen
     * top margin; with the user row gone, the margin is 0.
     */
    private fun adjustSpacing() {
        var hasContentTitle = false
        var hasContentContent = false
        val hasQuoteReviewUser = mQuoteReviewAvatarAndNameCon.visibility == VISIBLE
        if (mQuoteReviewContentTitleTv.visibility == VISIBLE) {
            hasContentTitle = true
        }
        if (mQuoteReviewContentTv.visibility == VISIBLE) {
            hasContentContent = true
        }
        // Only these three views are checked, so a visible comic strip or book layout does not
        // keep the container visible.
        if (!hasQuoteReviewUser && !hasContentTitle && !hasContentContent) {
            mQuoteReviewContainer.visibility = GONE
        } else {
            mQuoteReviewContainer.visibility = VISIBLE
            if (hasContentTitle) {
                // Assumes the title's parent gives it margin layout params; otherwise the cast
                // throws.
                val marginLayoutParams = mQuoteReviewContentTitleTv.layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParams.topMargin = if (hasQuoteReviewUser) {
                    context.dimen(R.dimen.review_detail_review_quote_title_margin_top)
                } else {
                    0
                }
            }
        }
    }

    /**
     * Shows the strip and binds the review only when isComicReview holds; otherwise the strip is
     * hidden.
     */
    private fun renderComicView(refReview: ReviewWithExtra) {
        if (isComicReview(refReview)) {
            mQuoteReviewComicThumbView.visibility = VISIBLE
            mQuoteReviewComicThumbView.displayData(refReview)
        } else {
            mQuoteReviewComicThumbView.visibility = GONE
        }
    }


    override fun onRender(refReview: ReviewWithExtra) {
        super.onRender(refReview)
        // Both views start hidden on every render, and only the type branch or the attachment step
        // below shows them again.
        mQuoteReviewContentTv.visibility = GONE
        mBookLayout.visibility = GONE
        // Reassigned on each render; a click does nothing while listener is null.
        mQuoteReviewComicThumbView.onClickItemContainer = { review ->
            listener?.let {
                it.gotoBookReader(review)
            }
        }

        when {
            // The abstract is written only when it is non-empty and range has a "-" after its
            // first character, because indexOf must be greater than 0. So "12-30" qualifies, but
            // "-5" or a range without a dash does not. It goes to the title view when a title is
            // shown, otherwise to the body view.
            refReview.type == 7 -> {
                mQuoteReviewContentTitleTv.text = refReview.title
                mQuoteReviewContentTitleTv.visibility = if (mQuoteReviewContentTitleTv.text.isNullOrEmpty()) GONE else VISIBLE
                val mQuoteReviewContentConditionTv: QMUIQQFaceView = if (mQuoteReviewContentTitleTv.visibility == GONE) {
                    mQuoteReviewContentTv
                } else mQuoteReviewContentTitleTv
                if (!refReview.abs.isNullOrEmpty() && refReview.range != null && refReview.range.indexOf("-") > 0) {
                    mQuoteReviewContentConditionTv.text = replaceObjcharater(UIUtil.formatParagraphString(refReview.abs, false))
                }
                // Body visibility follows whatever text the view holds at this point.
                mQuoteReviewContentTv.visibility = if (mQuoteReviewContentTv.text.isNullOrEmpty()) GONE else VISIBLE
            }
            // Compact style: a single-line title, a body of at most two lines ending in an
            // ellipsis, black 14sp text, 2dp line spacing and a 7dp top margin.
            refReview.type == 21 -> {
                mQuoteReviewContentTitleTv.isSingleLine = true
                mQuoteReviewContentTv.setMaxLine(2)
                mQuoteReviewContentTv.ellipsize = TextUtils.TruncateAt.END
                mQuoteReviewContentTv.setTextColor(ContextCompat.getColor(context, CR.color.black))
                mQuoteReviewContentTv.setTextSize(context.sp(14))
                mQuoteReviewContentTv.setLineSpace(context.dip(2))
                val marginLayoutParams = mQuoteReviewContentTv.layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParams.topMargin = context.dip(7)
                // Here the title shows the chapter title from ReviewUIHelper, not the review's own
                // title.
                val chapterTitle = ReviewUIHelper.getChapterTitle(context, refReview)?.let { replaceObjcharater(it) }
                if (!Strings.isNullOrEmpty(chapterTitle)) {
                    mQuoteReviewContentTitleTv.visibility = VISIBLE
                    mQuoteReviewContentTitleTv.text = chapterTitle
                } else {
                    mQuoteReviewContentTitleTv.visibility = GONE
                }
                if (Strings.isNullOrEmpty(refReview.abs)) {
                    mQuoteReviewContentTv.visibility = GONE
                } else {
                    mQuoteReviewContentTv.visibility = VISIBLE
                    // The abstract is formatted as a paragraph, then replaceObjcharater is applied
                    // before display.
                    val content = UIUtil.formatParagraphString(refReview.abs, false)
                    mQuoteReviewContentTv.text = replaceObjcharater(content)
                }
            }
            else -> {
                // Default branch: the title and the formatted review content are each shown only
                // when non-empty.
                mQuoteReviewContentTitleTv.text = refReview.title
                mQuoteReviewContentTitleTv.visibility = if (mQuoteReviewContentTitleTv.text.isNullOrEmpty()) GONE else VISIBLE
                mQuoteReviewContentTv.text = ReviewUIHelper.formatReviewContent(refReview)
                mQuoteReviewContentTv.visibility = if (mQuoteReviewContentTv.text.isNullOrEmpty()) GONE else VISIBLE
            }
        }
        // A comic review takes precedence, so it never shows the book layout even when book is
        // set.
        if (isComicReview(refReview)) {
            renderComicView(refReview)
        } else if (refReview.book != null) {
            mBookLayout.visibility = VISIBLE
            mBookLayout.render(refReview.book)
        }
        adjustSpacing()
    }

    companion object {

        /**
         * True only when the review has a book, that book is a comic, and the review type is not
         * 4. For a type 4 review on a comic book, the result is false.
         */
        private fun isComicReview(reviewWithExtra: ReviewWithExtra): Boolean {
            return if (reviewWithExtra.book != null && BookHelper.isComicBook(reviewWithExtra.book)) {
                //漫画笔记
                reviewWithExtra.type != 4
            } else {
                false
            }
        }

    }
}
