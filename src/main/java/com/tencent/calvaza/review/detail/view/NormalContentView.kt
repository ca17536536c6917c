/*
 * Shows a review's text body in a single padded text view that is the only child of this top part
 * of a QMUI continuous nested scroll layout. The text view's size, color, line spacing and
 * typeface are set once at construction. render then fills the view or hides it for each review,
 * and refreshFontSize can later replace the text size.
 */
package com.tencent.calvaza.review.detail.view

import android.util.TypedValue

import android.content.Context
import android.text.SpannableString
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopLinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.qqface.WRQQFaceView

import moai.core.utilities.string.StringExtention

import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sp
import org.jetbrains.anko.wrapContent

/**
 * @Description: 点评评论区域
 */
class NormalContentView(context: Context, val callback: ReviewDetailViewCallback) : QMUIContinuousNestedTopLinearLayout(context) {

    /**
     * Padding is horizontal only, with no vertical padding.
     */
    private val mContentTv: WRQQFaceView = WRQQFaceView(context).apply {
        id = QMUIViewHelper.generateViewId()
        val padding = dimen(R.dimen.review_detail_padding_horizontal)
        setPadding(padding, 0, padding, 0)
        FontSizeManager.fontAdaptive(this) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (sp(FontSizeManager.toFontSize(18))).toFloat())
        }
        setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
        setLineSpace(dip(7))
        // The typeface is applied only if FontRepo has it ready when this view is built; otherwise
        // the default typeface stays, and nothing here applies it later.
        FontRepo.getTypefaceIfReady("FZLTHProGBK_DB.TTF")?.let {
            typeface = it
        }
    }

    init {
        addView(mContentTv, LinearLayout.LayoutParams(matchParent, wrapContent))
    }

    private fun contentHandle(review: ReviewWithExtra): CharSequence {
        // Null content becomes an empty string before it is cleaned by
        // StringExtention.replaceObjcharater and wrapped as a SpannableString.
        val content: CharSequence = StringExtention.replaceObjcharater(review.content ?: "")
        return SpannableString(content)
    }

    fun refreshFontSize(fontSizeFollowReader: Int) {
        FontSizeManager.fontAdaptive(mContentTv) {
            // The pixel size is the given value plus 1dp converted to pixels; for example, 40 at a
            // density of 2 gives 40 + 2 = 42px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader + dip(1)).toFloat())
        }
    }

    fun render(reviewWithExtra: ReviewWithExtra) {
        val content = contentHandle(reviewWithExtra)
        // Null, empty or whitespace-only content hides the view with GONE so it takes no space;
        // the previously set text is left in place but not shown.
        if (content.isNotBlank()) {
            mContentTv.visibility = VISIBLE
            mContentTv.text = content
        } else {
            mContentTv.visibility = GONE
        }
    }


}
