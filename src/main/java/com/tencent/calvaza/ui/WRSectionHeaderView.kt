/*
 * Shows a section heading as one styled text view inside a QMUI frame layout. Each of the three
 * constructors builds the child the same way, taking text size, padding and color from resources.
 * Padding set on the header is passed to the inner text view, so callers change the text inset,
 * not the frame. setText hides the text view when the text is blank. setTextWithDivider builds on
 * setText and draws top or bottom dividers only beside a visible heading.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.core.content.a_2

import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.calvaza.eink.R

class WRSectionHeaderView : QMUIFrameLayout {
    /**
     * The frame's only child; it holds the text, style and padding.
     */
    private val mTextView: WRTextView

    constructor(context: Context) : super(context) {
        mTextView = WRTextView(context)
        mTextView.setTextStyle(3)
        mTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimensionPixelSize(R.dimen.section_header_text_size).toFloat())
        mTextView.setTextColor(a_2.o(context, R.color.config_color_gray_1))
        mTextView.setPadding(
                context.resources.getDimensionPixelSize(R.dimen.section_header_padding_horizontal),
                context.resources.getDimensionPixelSize(R.dimen.section_header_padding_top),
                context.resources.getDimensionPixelSize(R.dimen.section_header_padding_horizontal),
                context.resources.getDimensionPixelSize(R.dimen.section_header_padding_bottom))
        // -1 and -2 are the standard MATCH_PARENT and WRAP_CONTENT values. The text spans the full
        // width, and the header height follows the text plus its padding.
        addView(mTextView, -1, -2)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mTextView = WRTextView(context)
        mTextView.setTextStyle(3)
        mTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimensionPixelSize(R.dimen.section_header_text_size).toFloat())
        mTextView.setTextColor(a_2.o(context, R.color.config_color_gray_1))
        mTextView.setPadding(
                context.resources.getDimensionPixelSize(R.dimen.section_header_padding_horizontal),
                context.resources.getDimensionPixelSize(R.dimen.section_header_padding_top),
                context.resources.getDimensionPixelSize(R.dimen.section_header_padding_horizontal),
                context.resources.getDimensionPixelSize(R.dimen.section_header_padding_bottom))
        addView(mTextView, -1, -2)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mTextView = WRTextView(context)
        mTextView.setTextStyle(3)
        mTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimensionPixelSize(R.dimen.section_header_text_size).toFloat())
        mTextView.setTextColor(a_2.o(context, R.color.config_color_gray_1))
        mTextView.setPadding(
                context.resources.getDimensionPixelSize(R.dimen.section_header_padding_horizontal),
                context.resources.getDimensionPixelSize(R.dimen.section_header_padding_top),
                context.resources.getDimensionPixelSize(R.dimen.section_header_padding_horizontal),
                context.resources.getDimensionPixelSize(R.dimen.section_header_padding_bottom))
        addView(mTextView, -1, -2)
    }

    /**
     * Replaces the padding the constructor set from resources. The frame's own padding is not
     * changed through this override.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        mTextView.setPadding(left, top, right, bottom)
    }

    fun setText(text: CharSequence) {
        mTextView.text = text
        // Blank means empty or whitespace only. GONE takes no layout space, so the wrap-content
        // header collapses instead of leaving an empty padded strip.
        mTextView.visibility = if (text.isBlank()) View.GONE else View.VISIBLE
    }

    fun setTextWithDivider(text: CharSequence, showTopDivider: Boolean, showBottomDivider: Boolean, dividerColor: Int) {
        setText(text)
        // Divider thickness is 1 or 0. For example, showTopDivider true with text "  " gives 0, so
        // no divider is drawn around a hidden heading.
        updateTopDivider(0, 0, if (showTopDivider && !text.isBlank()) 1 else 0, dividerColor)
        updateBottomDivider(0, 0, if (showBottomDivider && !text.isBlank()) 1 else 0, dividerColor)
    }
}
