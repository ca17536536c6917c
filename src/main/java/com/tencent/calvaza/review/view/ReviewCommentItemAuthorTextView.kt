/*
 * Renders a single-line, end-ellipsized comment author label. setData builds a spannable from the
 * display name, optionally followed by a verify icon and a pinned badge, then assigns it as the
 * text. Assigning text goes through the setText override, which passes every non-empty value to
 * EmojiconHandler.addEmojis before the parent receives it. Tapping the name reaches listener,
 * which must be set for the tap to have any effect.
 */
package com.tencent.calvaza.review.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.emojicon.EmojiconHandler
import com.tencent.calvaza.ui.qqface.WRCommonDrawableIcon

class ReviewCommentItemAuthorTextView(context: Context) : QMUISpanTouchFixTextView(context) {

    /**
     * Lazy, so textSize is read on the first non-empty setText, after init has applied the
     * dimension; later text size changes do not update this value.
     */
    private val mEmojiconSize by lazy { textSize.toInt() }
    private val mEmojiconTextSize by lazy { textSize.toInt() }

    private var mTextStart = 0
    private val mTextLength = -1
    private var mUseSystemDefault = false

    private var mTextNormalColor: Int = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_4)
    private var mTextLinkColor: Int = ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.review_item_comment_link)
    private val mTextLinkBgNormal = ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.review_item_link_bg_normal)
    private val mTextLinkBgPressed = ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.review_item_link_bg_pressed)
    var listener: ActionListener? = null
    init {
        setMovementMethodDefault()
        setNeedForceEventToParent(true)
        setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_1))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.review_comment_textsize).toFloat())
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.END
    }

    fun setData(authorUser: User?, isTop: Boolean) {
        var authorName: CharSequence = ServiceHolder.userHelper.getUserNameShowForMySelf(authorUser)
        // For a verified author (isV), generateVerifySmall2 rewrites the name, so upLength and the
        // clickable span below also cover whatever that call adds.
        if (authorUser != null && authorUser.isV) {
            authorName = WRCommonDrawableIcon.generateVerifySmall2(context, authorName, false)
        }

        val builder = SpannableStringBuilder().append(authorName)
        val upLength = authorName.length
        // The span arguments are normal and pressed text colors, then normal and pressed
        // backgrounds, so the name shows gray_4 until it is pressed; a click does nothing if the
        // user is null or no listener is set.
        builder.setSpan(object : QMUITouchableSpan(mTextNormalColor, mTextLinkColor, mTextLinkBgNormal, mTextLinkBgPressed) {
            override fun onSpanClick(widget: View) {
                authorUser?.let { listener?.gotoProfile(it) }
            }

        }, 0, upLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        //置顶处理
        if (isTop) {
            // The appended placeholder characters only reserve room; exactly that range is covered
            // by a RadiusBackgroundSpan built from the label string.
            val start = builder.length
            builder.append("[top-comment]")
            val radiusBackgroundSpan = RadiusBackgroundSpan.makeInstance(context, "置顶")
            builder.setSpan(radiusBackgroundSpan, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        text = builder
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        var value = text
        // Empty text skips the builder, so the lazy emoji sizes are not touched.
        if (!TextUtils.isEmpty(value)) {
            val builder = SpannableStringBuilder(value)
            EmojiconHandler.addEmojis(context, builder, mEmojiconSize, mEmojiconTextSize, mTextStart, mTextLength,
                    mUseSystemDefault)
            value = builder
        }
        super.setText(value, type)
    }
    interface ActionListener {
        fun gotoProfile(user: User)
    }
}
