/*
 * Shows a clickable card with a review's chapter title above a short excerpt, framed by 1px
 * separator lines at the top and bottom. The constructor styles the card, adds the two text views
 * and sends clicks to the optional listener. render then decides whether the whole card and each
 * of its two lines is shown, based on the ReviewWithExtra passed in. A line with no text is set to
 * GONE, so the card shrinks instead of keeping an empty gap.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.common.base.Strings
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIResHelper
import com.tencent.weread.qr.R
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.util.UIUtil
import moai.core.utilities.string.StringExtention
import org.jetbrains.anko.dip

class ReviewDetailChapterReviewInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : QMUILinearLayout(context, attrs) {

    private val mPaddingHor: Int = resources.getDimensionPixelSize(R.dimen.content_padding_horizontal_medium)
    private val separatorColor: Int
    private val mBookChapterTitleTv: EmojiconTextView
    private val mBookContentTv: EmojiconTextView

    var listener: ActionListener? = null

    init {
        // separatorColor must be set before showDivider on the next line, because showDivider
        // passes it to both dividers.
        separatorColor = ContextCompat.getColor(context, R.color.config_color_separator)
        showDivider(true)
        background = QMUIResHelper.getAttrDrawable(context, com.tencent.qbar.R.attr.qmui_skin_support_s_list_item_bg_2)
        orientation = LinearLayout.VERTICAL
        // The top padding is 20dp and the bottom is 19dp; the left and right use the medium
        // content padding read into mPaddingHor.
        setPadding(mPaddingHor, getContext().dip(20), mPaddingHor, getContext().dip(19))
        mBookChapterTitleTv = EmojiconTextView(context).also {
            it.setSingleLine(true)
            it.setTextSize(17f)
            it.setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_2))
            it.setTypeface(null, Typeface.BOLD)
            this@ReviewDetailChapterReviewInfoView.addView(it)
        }

        mBookContentTv = EmojiconTextView(context).also {
            // The extra line spacing is 4dp with a multiplier of 1. Together with maxLines of 2
            // and END ellipsis, a long excerpt becomes two lines ending in an ellipsis.
            it.setLineSpacing(it.context.dip(4).toFloat(), 1f)
            it.ellipsize = TextUtils.TruncateAt.END
            it.setTextSize(14f)
            it.maxLines = 2
            it.setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_5))
            this@ReviewDetailChapterReviewInfoView.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                it.topMargin = getContext().dip(7)
            })

        }
        // A click on any part of the card goes to the listener's onClickBookContentQuote; if no
        // listener is set, the click does nothing.
        setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                listener?.onClickBookContentQuote()
                return false
            }
        })
    }

    /**
     * Dividers are switched by their height: 1px shows them and 0 hides them, with the same color
     * either way.
     */
    private fun showDivider(show: Boolean) {
        if (show) {
            updateTopDivider(0, 0, 1, separatorColor)
            updateBottomDivider(0, 0, 1, separatorColor)
        } else {
            updateTopDivider(0, 0, 0, separatorColor)
            updateBottomDivider(0, 0, 0, separatorColor)
        }
    }

    /**
     * The whole card is hidden when the review is null or has no book, and is made visible again
     * otherwise, so a reused view recovers after a null render.
     */
    fun render(review: ReviewWithExtra?, topHasContextText: Boolean = false) {
        if (review == null || review.book == null) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }
        // A null chapter title skips replaceObjcharater and stays null, so it hides the title line
        // just as an empty string does.
        val chapterTitle = ReviewUIHelper.getChapterTitle(context, review)?.run { StringExtention.replaceObjcharater(this) }
        if (Strings.isNullOrEmpty(chapterTitle)) {
            mBookChapterTitleTv.visibility = View.GONE
        } else {
            mBookChapterTitleTv.visibility = View.VISIBLE
            mBookChapterTitleTv.text = chapterTitle
        }
        if (Strings.isNullOrEmpty(review.abs)) {
            mBookContentTv.visibility = View.GONE
        } else {
            mBookContentTv.visibility = View.VISIBLE
            // The abstract is first formatted by formatParagraphString with false, then passed
            // through replaceObjcharater, before it is shown.
            mBookContentTv.text = StringExtention.replaceObjcharater(UIUtil.formatParagraphString(review.abs, false))
        }
    }

    /**
     * Implemented by whoever owns the card and assigned to listener; its single callback fires
     * when the card is clicked.
     */
    interface ActionListener {
        fun onClickBookContentQuote()
    }
}
