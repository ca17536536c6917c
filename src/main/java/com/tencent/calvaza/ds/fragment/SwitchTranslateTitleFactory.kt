/*
 * Creates a new bold label with a fixed caption and the normal text color list. Its 11f size goes
 * through FontSizeManager's fontAdaptive block. Each call yields a separate view with a fresh id.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView

internal class SwitchTranslateTitleFactory(private val fragment: WHPlayerFragment) : () -> WRTextView {
    override fun invoke(): WRTextView {
        val title = WRTextView(fragment.context)
        title.id = QMUIViewHelper.generateViewId()
        title.text = "中文朗读"
        title.typeface = Typeface.DEFAULT_BOLD
        // This is a state list, so the color can change with the view's state.
        title.setTextColor(ContextCompat.getColorStateList(title.context, R.color.eink_s_normal_text_color))
        with(FontSizeManager) {
            title.fontAdaptive {
                textSize = 11f.toFontSize()
            }
        }

        return title
    }
}
