/*
 * Renders a multi-line comment body that may start with a reply prefix. The public setData
 * overloads choose colors, store the link color in mTextLinkColor and hand off to the private
 * setData, which builds the spannable and assigns text. As in the author view, the setText
 * override passes every non-empty text through EmojiconHandler.addEmojis. Tapping the replied-to
 * name calls listener.gotoProfile when a listener is set. mTextLinkColor, and any text color a
 * style sets, stay on the view until a later call replaces them.
 */
package com.tencent.calvaza.review.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.emojicon.EmojiconHandler
import org.jetbrains.anko.dip

class ReviewCommentItemReplyAndContentTextView(context: Context) : WRTextView(context) {

    /**
     * Read once on the first non-empty setText, after init has set the text size.
     */
    private val mEmojiconSize by lazy { textSize.toInt() }
    private val mEmojiconTextSize by lazy { textSize.toInt() }

    private var mTextStart = 0
    private val mTextLength = -1
    private var mUseSystemDefault = false

    private var mTextLinkColor: Int = ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.review_item_comment_link)
    private val mTextLinkBgNormal: Int by lazy { ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.review_item_link_bg_normal) }
    private val mTextLinkBgPressed: Int by lazy { ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.review_item_link_bg_pressed) }
    var listener: ActionListener? = null
    init {
        setMovementMethodDefault()
        setNeedForceEventToParent(true)
        setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_1))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.review_comment_textsize).toFloat())
        setLineSpacing(context.dip(2).toFloat(), 1f)
    }

    fun setData(replayUser: User?, content: String, style: STYLE = STYLE.STYLE_0) {
        // STYLE_0 falls through to else, which keeps reviewReplyColor at 0, so the private setData
        // adds no color span and the prefix uses the view's text color. Only STYLE_3 and
        // STYLE_SHORT_VIDEO change the view's text color, and no branch restores it, so a reused
        // view keeps the last such color.
        var reviewReplyColor: Int = 0
        when (style) {
            STYLE.STYLE_2 -> {
                mTextLinkColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_5)
                reviewReplyColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_5)
            }

            STYLE.STYLE_1 -> {
                mTextLinkColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_65_white)
                reviewReplyColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_50_white)
            }

            STYLE.STYLE_3 -> {
                mTextLinkColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_4)
                reviewReplyColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_6)
                setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_0))
            }

            STYLE.STYLE_SHORT_VIDEO -> {
                mTextLinkColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_50_white)
                reviewReplyColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_50_white)
                setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white))
            }

            else -> {
                mTextLinkColor = ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.review_item_comment_link)
            }
        }
        // Because the third argument is an Int, this call resolves to the private overload, not
        // back to this one.
        setData(replayUser, content, reviewReplyColor)

    }

    /**
     * Uses the caller's colors as given; a replyColor of 0 again means the prefix gets no color
     * span.
     */
    fun setData(replayUser: User?, content: String, replyColor: Int, relayUserColor: Int) {
        mTextLinkColor = relayUserColor
        setData(replayUser, content, replyColor)

    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        var value = text
        if (!TextUtils.isEmpty(value)) {
            val builder = SpannableStringBuilder(value)
            EmojiconHandler.addEmojis(context, builder, mEmojiconSize, mEmojiconTextSize, mTextStart, mTextLength,
                    mUseSystemDefault)
            value = builder
        }
        super.setText(value, type)
    }

    private fun setData(replayUser: User?, content: String, replyColor: Int) {

        val builder = SpannableStringBuilder()
        // If there is no user or the name is null, the prefix is skipped and only the content is
        // shown.
        if (replayUser != null && replayUser.name != null) {
            val replayUserName = ServiceHolder.userHelper.getUserNameShowForMySelf(replayUser)
            builder.append(resources.getString(com.tencent.calvaza.eink.R.string.review_reply) + " ")
            if (replyColor != 0) {
                // Colors only the reply word and its trailing space, from 0 to the current length.
                builder.setSpan(ForegroundColorSpan(replyColor), 0, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // For the name Ann and the content hi, the text reads reply word, space, Ann, colon,
            // space, hi. The touchable span covers only the three letters of Ann, and
            // EXCLUSIVE_EXCLUSIVE keeps the appended colon out of it.
            val replayStart = builder.length
            builder.append(replayUserName)
            // mTextLinkColor is read at this point, so later color changes do not affect spans
            // already built. The same color is used pressed and unpressed, and only the background
            // changes on press.
            builder.setSpan(object : QMUITouchableSpan(mTextLinkColor, mTextLinkColor, mTextLinkBgNormal, mTextLinkBgPressed) {
                override fun onSpanClick(widget: View) {
                    replayUser?.let { listener?.gotoProfile(it) }
                }

            }, replayStart, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val colonStart = builder.length
            builder.append(COLON)
            if(replyColor!=0) {
                builder.setSpan(ForegroundColorSpan(replyColor), colonStart, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

        }
        // Content is appended with no span, so it takes the view's text color.
        builder.append(content)
        text = builder
    }

    companion object {
        private const val COLON = ": "
    }
    enum class STYLE {
        STYLE_0,
        STYLE_1,
        STYLE_2,
        STYLE_3,
        STYLE_SHORT_VIDEO

    }
    interface ActionListener {
        fun gotoProfile(user: User)
    }
}
