/*
 * Builds a review-detail header for a book digest, with the review's abstract as text stacked
 * above a non-clickable book card, both spanning the parent's width. The inherited base class
 * supplies the rest of the header. render fills the base parts first, then the abstract and the
 * book.
 */
package com.tencent.calvaza.review.detail.view

import android.util.TypedValue

import android.content.Context
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fontsize.FontSizeManager.fontAdaptive
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.UIUtil

import moai.core.utilities.string.StringExtention

import org.jetbrains.anko.dip
import org.jetbrains.anko.dimen
import org.jetbrains.anko.sp
import org.jetbrains.anko.wrapContent

@StabilityInferred(parameters = 0)
class BookDigestTopBottomView(context: Context, callback: ReviewDetailViewCallback): RichReviewDetailTopBottomView(context, callback) {

    private val topDivider = View(context).apply {
        id = QMUIViewHelper.generateViewId()
        setBackgroundColor(separatorColor)
    }

    /**
     * The text size is 16sp, passed through FontSizeManager.toFontSize and applied in pixels
     * inside fontAdaptive. The horizontal padding reuses the inherited paddingHor, so the text
     * lines up with the inset dividers.
     */
    private val digestView = WRQQFaceView(context).apply {
        id = QMUIViewHelper.generateViewId()
        fontAdaptive {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (FontSizeManager.toFontSize(sp(16))).toFloat())
        }
        setPadding(paddingHor, dip(12), paddingHor, dip(5))
        setTextColor(ContextCompat.getColor(context, R.color.black))
        lineSpace = dip(6)
        paragraphSpace = dip(12)
    }

    private val bookLayout = ReviewDetailBookLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        isClickable = false
    }

    init {

        // A width of 0 with both horizontal sides aligned to the parent lets ConstraintLayout
        // stretch the view across the parent. Its top is pinned to the parent's top.
        addView(digestView, ConstraintLayout.LayoutParams(0, wrapContent).apply {
            alignParentHor()
            topToTop = constraintParentId
        })

        // The book card is constrained directly under the digest text, so it relies on
        // digestView's generated id set above.
        addView(bookLayout, ConstraintLayout.LayoutParams(0, wrapContent).apply {
            alignParentHor()
            topToBottom = digestView.id
        })

        // Passes the book card's id to the inherited adjustTimeTopId, which runs only after
        // bookLayout has been added with its id.
        adjustTimeTopId(bookLayout.id)

        // Both dividers are inset by paddingHor on each side and use the list divider height from
        // resources.
        updateTopDivider(paddingHor, paddingHor, context.dimen(R.dimen.list_divider_height), separatorColor)

        updateBottomDivider(paddingHor, paddingHor, context.dimen(R.dimen.list_divider_height), separatorColor)

    }


    override fun render(reviewWithExtra: ReviewWithExtra) {
        super.render(reviewWithExtra)
        // A null abstract leaves the digest text as it was. Likewise, a null book skips
        // bookLayout.render.
        reviewWithExtra.abs?.let {
            digestView.text = StringExtention.replaceObjcharater(UIUtil.formatParagraphString(it, false))
        }
        reviewWithExtra.book?.let {
            bookLayout.render(it)
        }
    }
}
