/*
 * Base footer for the review detail top area. It is a constraint layout holding a full-width time
 * row whose delete action goes to callback.onDeleteClick. Subclasses add their own views and can
 * re-anchor the time row through adjustTimeTopId and resetTimeBottomId. render stores the review
 * in mReview and then renders the time row. The one-argument form supplies a lazily created
 * ImageFetcher, so no fetcher is built unless that form runs.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

open class RichReviewDetailTopBottomView(context: Context, open val callback: ReviewDetailViewCallback)
    : QMUIConstraintLayout(context) {

    protected var mReview: ReviewWithExtra? = null
    protected val separatorColor = ContextCompat.getColor(context, R.color.divider)

    protected val paddingHor = context.dimen(R.dimen.review_detail_padding_horizontal)

    protected val timeLayout = ReviewDetailTimeLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        listener = object : ReviewDetailTimeLayout.ActionListener{
             override fun onDelete() {
                 callback.onDeleteClick()
             }
        }
    }

    init {
        setPadding(0, 0, 0, context.dip(19))

        // Zero width with both horizontal parent constraints stretches the row across the parent;
        // it starts pinned to the parent's top and bottom.
        val lp = LayoutParams(0, wrapContent).apply {
            topToTop = constraintParentId
            bottomToBottom = constraintParentId
            alignParentHor()
        }
        addView(timeLayout, lp)
    }

    /**
     * Swaps the top-to-parent anchor for the bottom of the view with the given id, editing the
     * existing params in place.
     */
    fun adjustTimeTopId(topToBottom: Int) {
        (timeLayout.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            topToTop = ConstraintLayout.LayoutParams.UNSET
            this.topToBottom = topToBottom
        }
    }

    fun resetTimeBottomId() {
        (timeLayout.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // -1 is UNSET, so the row no longer pins to the parent's bottom and hangs from its top
            // anchor.
            this.bottomToBottom = -1
        }
    }

    open fun refreshFontSize(fontSize: Int) {
        timeLayout.refreshFontSize(fontSize)
    }

    /** Loads the pictures of the subclasses that render with a fetcher, when the caller gives none. */
    protected val mImageFetcher: ImageFetcher by lazy { ImageFetcher(context) }

    /** Renders through render(review, imgFetcher), so subclasses may override either form. */
    open fun render(review: ReviewWithExtra) {
        render(review, mImageFetcher)
    }

    open fun render(review: ReviewWithExtra, imgFetcher: ImageFetcher) {
        // The review is stored before the time row renders, so subclass overrides that call super
        // can read mReview.
        mReview = review
        timeLayout.render(review)
    }
}
