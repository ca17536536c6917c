/*
 * Builds the one-line attribution for a referenced review: the author's display name inside a
 * format chosen by review type, followed by a small star span for a rated review. The review and
 * the highlight color are kept in fields, so either public method re-renders the text. Setting a
 * color before any review only stores the color.
 */
package com.tencent.calvaza.review.sharepicture

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.ui.WRTypeFaceSiYuanSongTiEmojiTextView
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRUIUtil

class SharePictureRefReviewAuthorTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?= null, defStyleAttr: Int = 0)
    : WRTypeFaceSiYuanSongTiEmojiTextView(context, attrs, defStyleAttr) {
    private var mRefReview: Review? = null
    private var mRatingBarHighlightColor = ContextCompat.getColor(context, R.color.rating_star_highlight_color)

    init {
        setLineSpacing(QMUIDisplayHelper.dp2px(context, 3).toFloat(), 1.0f)
    }

    private fun makeRefAuthorString(review: Review, authName: String): String {
        // type 4: rated review, type 7: shared bookmark
        val fmt = when {
            // A type 4 review with star 0 falls through to the bare name, and
            // renderRefReviewAuthor then adds no stars, since both use the same test.
            review.type == 4 && review.star > 0 -> "%s 点评此书"
            review.type == 7 -> "%s 分享书摘"
            else -> "%s"
        }
        return String.format(fmt, authName)
    }

    fun renderRefReviewAuthor(refReview: Review) {
        this.mRefReview = refReview
        renderRefReviewAuthor()
    }

    fun setRatingBarThemeColor(themeColor: Int) {
        this.mRatingBarHighlightColor = themeColor
        renderRefReviewAuthor()
    }

    private fun renderRefReviewAuthor() {
        mRefReview?.let { review ->
            val empty = makeRefAuthorString(review, UserHelper.getUserNameShowForMySelf(review.author))

            if (review.type == 4 && review.star > 0) {
                val string = "$empty [review-span-rate]"
                val s = SpannableString(string)
                val ss = WRUIUtil.makeSmallRatingStarSpan(context, review.star,
                        UIUtil.ColorUtil.setColorAlpha(mRatingBarHighlightColor, 0.3f), mRatingBarHighlightColor)
                // The span covers exactly the bracketed placeholder and starts one past the
                // formatted text, skipping the space. Example: 10 characters of text give a
                // 29-character string and a span from 11 to 29.
                s.setSpan(ss, empty.length + 1, s.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                setText(s)
            } else {
                setText(empty)
            }
        }
    }
}
