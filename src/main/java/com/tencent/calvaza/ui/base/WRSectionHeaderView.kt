/*
 * Section header: a frame layout holding one full-width WRTextView, styled from dimension and
 * color resources. Padding set on the header goes to the inner text view instead of the frame.
 * Blank text hides the text view. setTextWithDivider sets the top and bottom dividers to thickness
 * 1 only when they are requested and the text is not blank, and to 0 otherwise.
 */
package com.tencent.calvaza.ui.base

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.calvaza.ui.R

class WRSectionHeaderView : QMUIFrameLayout {
    private var mTextView: WRTextView = WRTextView(context)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        with(mTextView) {
            setTextStyle(3)
            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimensionPixelSize(R.dimen.section_header_text_size).toFloat())
            setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_1))
            // Inside with, this resolves to the text view's own setPadding, not the header's
            // override.
            setPadding(context.resources.getDimensionPixelSize(R.dimen.section_header_padding_horizontal),
                    context.resources.getDimensionPixelSize(R.dimen.section_header_padding_top),
                    context.resources.getDimensionPixelSize(R.dimen.section_header_padding_horizontal),
                    context.resources.getDimensionPixelSize(R.dimen.section_header_padding_bottom))
        }
        addView(mTextView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT)
    }

    /**
     * The frame itself never gets padding, so the text view's padding sets the spacing.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        mTextView.setPadding(left, top, right, bottom)
    }

    fun setText(text: CharSequence) {
        mTextView.text = text
        // Whitespace-only text also counts as blank and hides the text view.
        mTextView.visibility = if (text.isBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    fun setTextWithDivider(text: CharSequence,
                           showDividerTop: Boolean,
                           showDividerBottom: Boolean,
                           dividerColor: Int) {
        // Hides the text view when the text is blank, which also forces both divider thicknesses
        // below to 0.
        setText(text)
        // The third argument, 1 or 0, sets the divider's thickness. Both insets stay 0.
        updateTopDivider(0, 0, if (showDividerTop && !text.isBlank()) 1 else 0, dividerColor)
        updateBottomDivider(0, 0, if (showDividerBottom && !text.isBlank()) 1 else 0, dividerColor)
    }
}
