/*
 * Builds a new bold text view with the voice caption, a text colour that follows view state, and a
 * size set through the font-size manager.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.Typeface

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView

/**
 * Provider for voice UI with "AI 朗读" text drawing.
 */
internal class VoiceTextProvider(private val fragment: WHPlayerFragment) : () -> WRTextView {
    override fun invoke(): WRTextView {
        return WRTextView(fragment.context).apply {
            id = QMUIViewHelper.generateViewId()
            // The escape is a four-per-em space, narrower than a normal space between the two
            // words.
            text = "AI\u2005朗读"
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            typeface = Typeface.DEFAULT_BOLD
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(11f) }
        }
    }
}
