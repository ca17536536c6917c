/*
 * A text view that builds one line of review activity from up to three parts: a first link, an
 * action phrase, and a second link. The action phrase can hold an inline star rating, and a
 * "follow" tag can be inserted between the first link and the action. setData puts the parts
 * together in a SpannableStringBuilder. Click listeners and the optional ItemDecoration must be
 * set before setData, because the link spans are only created while it runs. The overridden
 * setText then adds emoji spans to every non-empty text before display. Alpha feedback for the
 * pressed and disabled states is delegated to a lazily created QMUIAlphaViewHelper.
 */
package com.tencent.calvaza.review.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.alpha.QMUIAlphaViewHelper
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.font.TextTools
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.ui.base.iWRTextViewManager
import com.tencent.calvaza.ui.emojicon.EmojiconHandler
import com.tencent.calvaza.util.WRUIUtil

import kotlin.jvm.JvmOverloads

@SuppressLint("AppCompatCustomView")
class ReviewUserActionTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : QMUISpanTouchFixTextView(context, attrs, defStyle), iWRTextViewManager {

    /**
     * Gives a caller a hook to put content at the front of the builder before the first link is
     * appended.
     */
    interface ItemDecoration {
        fun onBuildStart(content: SpannableStringBuilder)
    }

    private val alphaViewHelper: QMUIAlphaViewHelper by lazy { QMUIAlphaViewHelper(this) }

    /**
     * This value and mTextStart are passed unchanged to EmojiconHandler on every setText.
     */
    private val mTextLength: Int
    private val mEmojiIconTextSize: Int
    private val mEmojiIconSize: Int
    private var mTextStart: Int
    private var mUseSystemDefault: Boolean

    private var mTextLinkColor = 0
    private var mTextLinkPressColor = 0

    /**
     * This field and mLink2Span keep the most recent spans, so setTextLinkColor can recolour text
     * that is already displayed.
     */
    private var mLink1Span: QMUITouchableSpan? = null
    private var mLink2Span: QMUITouchableSpan? = null

    private var mItemDecoration: ItemDecoration? = null

    private val mTextLinkBgNormal: Int
    private val mTextLinkBgPressed: Int

    private var onLink1ClickListener: View.OnClickListener? = null
    private var onLink2ClickListener: View.OnClickListener? = null


    init {
        mTextStart = 0
        mTextLength = -1
        mUseSystemDefault = false

        mTextLinkColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
        mTextLinkPressColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.white)
        mTextLinkBgNormal = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_transparent)
        mTextLinkBgPressed = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)

        // Both emoji sizes are fixed here from the text size at construction, so a later text size
        // change does not resize emoji.
        mEmojiIconTextSize = textSize.toInt()
        mEmojiIconSize = textSize.toInt()

        setMovementMethodDefault()
        setNeedForceEventToParent(true)
    }

    override fun onSetPressed(pressed: Boolean) {
        super.onSetPressed(pressed)
        alphaViewHelper.onPressedChanged(this, pressed)
    }

    fun setChangeAlphaWhenDisable(changeAlphaWhenDisable: Boolean) {
        alphaViewHelper.setChangeAlphaWhenDisable(changeAlphaWhenDisable)
    }

    fun setChangeAlphaWhenPress(changeAlphaWhenPress: Boolean) {
        alphaViewHelper.setChangeAlphaWhenPress(changeAlphaWhenPress)
    }

    /**
     * The start index is read again before each part, so every span covers only the text just
     * appended. Example: with no decoration, link1 "Alice", action "rated [review-span-rate]" and
     * bookStar 0: start becomes 5, actionText is " rated [review-span-rate]", index is 7, and the
     * 18 characters from 12 to 30 are deleted.
     */
    fun setData(link1: CharSequence, action: String?, link2: String?, showFollowTips: Boolean = false, bookStar: Int = NOT_SHOW_STAR_COUNT) {
        val spanBuilder = SpannableStringBuilder()
        mItemDecoration?.onBuildStart(spanBuilder)
        var start = spanBuilder.length
        spanBuilder.append(link1)
        // A span is created only if a listener was set before this call. Otherwise link1 stays
        // plain text.
        onLink1ClickListener?.let {
            mLink1Span = object: QMUITouchableSpan(mTextLinkColor, mTextLinkPressColor, mTextLinkBgNormal, mTextLinkBgPressed) {
                override fun onSpanClick(widget: View) {
                    it.onClick(widget)
                }
            }
            // Because the span end is exclusive, text appended afterwards does not join the link1
            // span.
            spanBuilder.setSpan(mLink1Span, start, spanBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        if (showFollowTips) {
            start = spanBuilder.length
            spanBuilder.append("[follow-tips]")
            spanBuilder.setSpan(RadiusBackgroundSpan.makeInstance(context, "关注的人"), start, spanBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        if (!action.isNullOrEmpty()) {
            start = spanBuilder.length
            val actionText = " $action"
            spanBuilder.append(actionText)
            // With the default of -1, the block is skipped and any placeholder stays in the text
            // as written. A value of 0 removes the placeholder; a positive value replaces it with
            // a rating span.
            if (bookStar >= 0) {
                val span = "[review-span-rate]"
                // The index is relative to actionText, so start, taken before the append, is added
                // to find it in the builder.
                val index = actionText.indexOf(span)
                if (index >= 0) {
                    if (bookStar == 0) {
                        val replaceStart = start + index
                        spanBuilder.delete(replaceStart, replaceStart + span.length)
                    } else {
                        val createSpan = WRUIUtil.makeNewRatingSpan(
                            context, RatingDetail.starToLevel(bookStar), dip(3), 0, true
                        )
                        val replaceStart = start + index
                        spanBuilder.replace(replaceStart, replaceStart + span.length, createSpan)
                    }
                }
            }
        }
        if (!link2.isNullOrEmpty()) {
            // The separating space is added only when link2 is present, and it lies outside the
            // link2 span.
            spanBuilder.append(" ")
            start = spanBuilder.length
            spanBuilder.append(link2)
            onLink2ClickListener?.let {
                mLink2Span = object: QMUITouchableSpan(mTextLinkColor, mTextLinkPressColor, mTextLinkBgNormal, mTextLinkBgPressed) {
                    override fun onSpanClick(widget: View) {
                        it.onClick(widget)
                    }
                }
                spanBuilder.setSpan(mLink2Span, start, spanBuilder.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }
        }
        setText(spanBuilder)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alphaViewHelper.onEnabledChanged(this, enabled)
    }

    fun setItemDecoration(itemDecoration: ItemDecoration) {
        mItemDecoration = itemDecoration
    }

    fun setOnLink1ClickListener(onLink1ClickListener: View.OnClickListener?) {
        this.onLink1ClickListener = onLink1ClickListener
    }

    fun setOnLink2ClickListener(onLink2ClickListener: View.OnClickListener?) {
        this.onLink2ClickListener = onLink2ClickListener
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        var needText = text
        // Empty text is passed through without emoji processing. Any other text is copied into a
        // new builder, which gets the emoji spans.
        if (text.isNotEmpty()) {
            val spannableString = SpannableStringBuilder(text)
            EmojiconHandler.addEmojis(
                    context, spannableString, mEmojiIconSize, mEmojiIconTextSize, mTextStart, mTextLength, mUseSystemDefault)
            needText = spannableString
        }
        super.setText(needText, type)
    }

    /**
     * Existing spans get the new colour for both the normal and pressed states. Spans built later
     * still use mTextLinkPressColor for the pressed state.
     */
    fun setTextLinkColor(textLinkColor: Int) {
        mTextLinkColor = textLinkColor
        mLink1Span?.setNormalTextColor(mTextLinkColor)
        mLink1Span?.setPressedTextColor(mTextLinkColor)
        mLink2Span?.setNormalTextColor(mTextLinkColor)
        mLink2Span?.setPressedTextColor(mTextLinkColor)
    }

    override fun setTextStyle(@TextTools.TextStyle textStyle: Int) {
        TextTools.setTextStyle(textStyle, this)
    }

    /**
     * This overload and the next one exist because Java callers do not see the default arguments.
     * Both forward -1 so that no stars are shown.
     */
    fun setData(link1: CharSequence, action: String?, link2: String?) {
        this.setData(link1, action, link2, false, NOT_SHOW_STAR_COUNT)
    }

    fun setData(link1: CharSequence, action: String?, link2: String?, showFollowTips: Boolean) {
        this.setData(link1, action, link2, showFollowTips, NOT_SHOW_STAR_COUNT)
    }

    companion object {
        const val NOT_SHOW_STAR_COUNT: Int = -1
    }

}
