/*
 * Builds a new bold label that shows the playback speed, starting at 1.0x. SpeedWatcher later
 * rewrites the text of the fragment's speedText. The fragment supplies only the context, and each
 * call returns a separate view with a freshly generated id.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView

/**
 * 语速文本
 */
internal class SpeedTextFactory(private val fragment: WHPlayerFragment) : () -> WRTextView {
    override fun invoke(): WRTextView {
        val speedText = WRTextView(fragment.context)
        speedText.id = QMUIViewHelper.generateViewId()
        speedText.text = "语速 1.0x"
        speedText.typeface = Typeface.DEFAULT_BOLD
        // This is a color state list rather than a single color, so the text color can follow the
        // view's state.
        speedText.setTextColor(ContextCompat.getColorStateList(speedText.context, R.color.eink_s_normal_text_color))
        with(FontSizeManager) {
            // The 11f base size is converted by FontSizeManager's toFontSize inside fontAdaptive
            // instead of being assigned directly.
            speedText.fontAdaptive {
                textSize = 11f.toFontSize()
            }
        }
        return speedText
    }
}
