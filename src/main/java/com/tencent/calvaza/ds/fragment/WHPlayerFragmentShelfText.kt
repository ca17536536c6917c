/*
 * Builds the bookshelf label, a WRTextView with a generated id, fixed text, the default bold
 * typeface and the shared e-ink state-list text color. Its sizing is registered with
 * FontSizeManager through the shelf text adapter.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView

internal class WHPlayerFragmentShelfText(private val fragment: WHPlayerFragment) : () -> WRTextView {
    override fun invoke(): WRTextView {
        return WRTextView(fragment.context).apply {
            id = QMUIViewHelper.generateViewId()
            text = "加入书架"
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))

            FontSizeManager.fontAdaptive(this, WHPlayerFragmentShelfTextFontAdapter)
        }
    }
}
