/*
 * Creates a new bold caption label with the normal text color list and an 11f font size adapted
 * through FontSizeManager. Each call returns a separate view.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView

internal class TimeOffTextFactory(private val fragment: WHPlayerFragment) : () -> WRTextView {
    override fun invoke(): WRTextView {
        val timeOffText = WRTextView(fragment.context)
        timeOffText.id = QMUIViewHelper.generateViewId()
        // TimeOffWatcher writes this same caption back when the timer runs out or the playing item
        // no longer matches.
        timeOffText.text = "定时关闭"
        timeOffText.typeface = Typeface.DEFAULT_BOLD
        timeOffText.setTextColor(ContextCompat.getColorStateList(timeOffText.context, R.color.eink_s_normal_text_color))
        with(FontSizeManager) {
            timeOffText.fontAdaptive {
                textSize = 11f.toFontSize()
            }
        }
        return timeOffText
    }
}
