/*
 * Creates a vertical container with the normal background, and its children are centered
 * horizontally. Unlike the translate container, it sets no border, radius, padding or minimum
 * height, and it keeps the default visibility.
 */
package com.tencent.calvaza.ds.fragment

import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R

/**
 * 定时关闭
 */
internal class TimeOffContainerFactory(private val fragment: WHPlayerFragment) : () -> QMUILinearLayout {
    override fun invoke(): QMUILinearLayout {
        val container = QMUILinearLayout(fragment.context)
        container.id = QMUIViewHelper.generateViewId()
        container.background = ContextCompat.getDrawable(container.context, R.drawable.eink_s_normal_bg_drawable)
        container.orientation = LinearLayout.VERTICAL
        container.gravity = Gravity.CENTER_HORIZONTAL

        return container
    }
}
