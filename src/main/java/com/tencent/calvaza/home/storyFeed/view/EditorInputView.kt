/*
 * Editor text field with a height range from dimension resources, no background, horizontal
 * padding from a dimension, 8dp vertical padding, a text size of 18 passed through
 * WRUIHelper.textSize, and black text with a lighter black hint.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.WREditText
import com.tencent.calvaza.util.WRUIHelper

import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

class EditorInputView : WREditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs after whichever constructor was used, so every instance gets these values, overriding
     * any set through XML attributes.
     */
    init {
        setMinHeight(context.dimen(R.dimen.editor_input_min_height))
        setMaxHeight(context.dimen(R.dimen.editor_input_max_height))
        background = null
        val h = resources.getDimensionPixelSize(R.dimen.editor_padding_horizontal)
        val v = context.dip(8)
        setPadding(h, v, h, v)
        setTextSize(WRUIHelper.textSize(context, 18f))
        setHintTextColor(ContextCompat.getColor(getContext(), com.tencent.qbar.R.color.black_8))
        setTextColor(ContextCompat.getColor(getContext(), com.tencent.qbar.R.color.black))
    }
}
