/*
 * Builds the text view for the seek bar tip. It gets a generated id, a custom typeface and the
 * shared e-ink text color. Its sizing is registered with FontSizeManager through the seek bar tips
 * adapter.
 */
package com.tencent.calvaza.ds.fragment

import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView

internal class WHPlayerFragmentSeekBarTips(private val fragment: WHPlayerFragment) : () -> WRTextView  {
    override fun invoke() : WRTextView {
        return WRTextView(fragment.context).apply {
            id = QMUIViewHelper.generateViewId()

            typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")

            // A ColorStateList is used here, so the text color can change with the view's state.
            setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))

            FontSizeManager.fontAdaptive(this, WHPlayerFragmentSeekBarTipsFontAdapter)
        }
    }
}
