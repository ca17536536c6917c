/*
 * Renders one reply under a review as a single styled text line. The line holds the author name,
 * an optional verify badge, an optional "reply" word with the target user, a separator, and the
 * comment text. setData builds a SpannableStringBuilder. It tracks character offsets as it appends
 * each segment, then lays colour, clickable and image spans over those ranges. Clicks on the whole
 * view, long presses, and clicks on either name go to one listener, tagged with the TYPE_*
 * constants. The overridden setText turns emoji sequences into image spans for every text
 * assigned.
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
import com.qmuiteam.qmui.alpha.QMUIAlphaViewHelper
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.containArab
import com.tencent.calvaza.ui.emojicon.EmojiconHandler
import com.tencent.calvaza.ui.forceLeftToRight
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.dip

class ReviewCommentItemView(context: Context) : WRTextView(context) {
    companion object {
        private val COLON = " "

        /**
         * Non-negative types come from clicks on a name span; negative types come from gestures on
         * the whole view.
         */
        const val TYPE_USER_REPLY = 0
        const val TYPE_USER_AUTHOR = 1
        const val TYPE_CLICK_TOTAL = -1
        const val TYPE_LONG_CLICK_TOTAL = -2

        /**
         * Placeholder characters that setData covers with the small verify image span, so only
         * their length matters.
         */
        private val VERIFY_SPAN_STRING = "[verify]"
    }

    private val mAlphaViewHelper: QMUIAlphaViewHelper by lazy {
        QMUIAlphaViewHelper(this)
    }

    /**
     * Receives the clicked view and a TYPE_* value. The same listener serves the view click, the
     * long press and both name spans.
     */
    private var onItemClickListener: ((View, type: Int) -> Unit)? = null

    /** Told which part of the comment was clicked (the TYPE_* constants). */
    fun setOnItemClickListener(listener: ((View, type: Int) -> Unit)?) {
        onItemClickListener = listener
    }
    /**
     * Runs on the empty builder before anything is appended, so a caller can prepend content.
     * authorStart then starts after that prefix, so later span offsets stay correct.
     */
    var textPreDecorate: ((SpannableStringBuilder) -> Unit)? = null

    /**
     * Colours are read only when setData builds its spans, so the setters below affect only the
     * next setData call.
     */
    private var mTextLinkColor: Int
    private var mTextLinkBgNormal: Int
    private var mTextLinkBgPressed: Int

    private var mReplyTextColor: Int

    init {
        val paddingHorizontal = resources.getDimensionPixelSize(R.dimen.review_comment_padding_horizontal)
        val paddingVertical = context.dip(2)
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, context.dip(1))
        mTextLinkColor = ContextCompat.getColor(context, R.color.review_item_comment_link)
        mTextLinkBgNormal = ContextCompat.getColor(context, R.color.review_item_link_bg_normal)
        mTextLinkBgPressed = ContextCompat.getColor(context, R.color.review_item_link_bg_pressed)

        mReplyTextColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_5)

        setMovementMethodDefault()
        setBackgroundResource(R.drawable.review_list_item_bg_with_no_border)
        setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_4))
        setLineSpacing(resources.getDimension(R.dimen.review_list_item_comment_item_line_space), 1f)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.review_comment_textsize))
        setOnClickListener { v ->
            onItemClickListener?.let { it(v, TYPE_CLICK_TOTAL) }
        }
        setOnLongClickListener { v ->
            run {
                onItemClickListener?.let { it(v, TYPE_LONG_CLICK_TOTAL) }
            }
            // Returning false leaves the long press unconsumed.
            false
        }
        setChangeAlphaWhenDisable(false)
        setChangeAlphaWhenPress(false)
    }

    /**
     * Forwards pressed state to the alpha helper, whose press and disable alpha changes init turns
     * off.
     */
    override fun onSetPressed(pressed: Boolean) {
        super.onSetPressed(pressed)
        mAlphaViewHelper.onPressedChanged(this, pressed)
    }

    fun setChangeAlphaWhenDisable(changeAlphaWhenDisable: Boolean) {
        mAlphaViewHelper.setChangeAlphaWhenDisable(changeAlphaWhenDisable)
    }

    fun setChangeAlphaWhenPress(changeAlphaWhenPress: Boolean) {
        mAlphaViewHelper.setChangeAlphaWhenPress(changeAlphaWhenPress)
    }

    /**
     * Trace with no prefix, verified author "Ann", verified reply user "Bo" and a two-character
     * reply word. Author is 0..3, badge 3..11, " reply " 11..15, "Bo" 15..17, its badge 17..25,
     * and the separator at 25.
     */
    fun setData(comment: Comment, readOnly: Boolean = false) {
        val author = comment.author
        var authorName = ""
        // A null comment body becomes empty, so only the header is shown.
        var contentName = comment.content ?: ""
        var replyName = ""
        val user = comment.replyUser

        var authorSpanName = ""
        var replySpanName = ""
        var showReplySpan = false

        author?.let {
            authorName = ServiceHolder.userHelper.getUserNameShowForMySelf(it)
            authorSpanName = if (it.isV) VERIFY_SPAN_STRING else ""
        }
        user?.let {
            // The reply segment appears only when replyUser exists and has a non-null name.
            // Otherwise showReplySpan stays false and the header ends after the author.
            user.name?.let {
                replyName = ServiceHolder.userHelper.getUserNameShowForMySelf(user)
                replySpanName = if (user.isV) VERIFY_SPAN_STRING else ""
                showReplySpan = true
            }
        }

        // If any one of the three strings contains Arabic, all three are forced left-to-right.
        // This happens before appending, so the lengths used for span ranges match the converted
        // strings.
        if (authorName.containArab() || contentName.containArab() || replyName.containArab()) {
            authorName = authorName.forceLeftToRight().toString()
            contentName = contentName.forceLeftToRight().toString()
            replyName = replyName.forceLeftToRight().toString()
        }

        val commentSpan = SpannableStringBuilder()
        textPreDecorate?.invoke(commentSpan)
        val authorStart = commentSpan.length
        commentSpan.append(authorName)
        val verifyStart = commentSpan.length
        commentSpan.append(authorSpanName)

        var appendReplySpan = ""
        if (showReplySpan) {
            appendReplySpan = " " + resources.getString(R.string.review_reply) + " "

            val replySpanStart = commentSpan.length
            commentSpan.append(appendReplySpan).append(replyName)
            commentSpan.append(replySpanName)
            // Only the " reply " word is grey; the reply user's name gets its own link span below.
            commentSpan.setSpan(ForegroundColorSpan(mReplyTextColor), replySpanStart, replySpanStart + appendReplySpan.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        commentSpan.append(COLON)
        commentSpan.append(contentName)

        // Taken after the left-to-right conversion, so the author span covers exactly the appended
        // name.
        val authorLength = authorName.length

        // In readOnly mode the name is only coloured. Otherwise it is a touchable span with normal
        // and pressed backgrounds that reports TYPE_USER_AUTHOR.
        if (readOnly) {
            commentSpan.setSpan(ForegroundColorSpan(mTextLinkColor), authorStart, authorStart + authorLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        } else {
            commentSpan.setSpan(object : QMUITouchableSpan(mTextLinkColor, mTextLinkColor, mTextLinkBgNormal, mTextLinkBgPressed) {
                override fun onSpanClick(widget: View) {
                    onItemClickListener?.let {
                        it(widget, TYPE_USER_AUTHOR)
                    }
                }
            }, authorStart, authorStart + authorLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        // verifyEnd equals verifyStart when the author is not verified, so the reply offsets below
        // stay correct either way.
        val verifyEnd = verifyStart + authorSpanName.length
        if (authorSpanName.isNotEmpty()) {
            commentSpan.setSpan(WRUIUtil.makeSmallVerifyImageSpan(context), verifyStart, verifyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        if (showReplySpan) {
            // End of the reply user's name, which is where that user's badge begins.
            val replyVerifyEnd = verifyEnd + appendReplySpan.length + replyName.length
            if (readOnly) {
                commentSpan.setSpan(ForegroundColorSpan(mTextLinkColor), verifyEnd + appendReplySpan.length, verifyEnd + appendReplySpan.length + replyName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                commentSpan.setSpan(object : QMUITouchableSpan(mTextLinkColor, mTextLinkColor, mTextLinkBgNormal, mTextLinkBgPressed) {
                    override fun onSpanClick(widget: View) {
                        onItemClickListener?.let {
                            it(widget, TYPE_USER_REPLY)
                        }
                    }
                }, verifyEnd + appendReplySpan.length, verifyEnd + appendReplySpan.length + replyName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (replySpanName.isNotEmpty()) {
                commentSpan.setSpan(WRUIUtil.makeSmallVerifyImageSpan(
                         context), replyVerifyEnd, replyVerifyEnd + replySpanName.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        // Goes through the overridden setText, which adds emoji spans on a copy.
        text = commentSpan
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        mAlphaViewHelper.onEnabledChanged(this, enabled)
    }

    fun setReplyTextColor(textColor: Int) {
        mReplyTextColor = textColor
    }

    /**
     * Empty text passes through unchanged. Non-empty text is copied into a new builder before
     * emoji spans are added at the current text size.
     */
    override fun setText(text: CharSequence, type: TextView.BufferType) {
        var span = text
        if (!TextUtils.isEmpty(text)) {
            span = SpannableStringBuilder(text)
            EmojiconHandler.addEmojis(context, span, getTextSize().toInt(), getTextSize().toInt(), 0, -1, false)
        }
        super.setText(span, type)
    }

    fun setTextLinkBgNormal(textLinkBgNormal: Int) {
        mTextLinkBgNormal = textLinkBgNormal
    }

    fun setTextLinkBgPressed(textLinkBgPressed: Int) {
        mTextLinkBgPressed = textLinkBgPressed
    }

    fun setTextLinkColor(textLinkColor: Int) {
        mTextLinkColor = textLinkColor
    }
}
