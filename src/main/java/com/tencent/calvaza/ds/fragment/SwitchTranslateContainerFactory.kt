/*
 * Creates a rounded horizontal container with a black 1dp border and the normal background. Its
 * children are centered vertically, and it is at least 30dp tall. It starts hidden, so other code
 * has to make it visible.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R

internal class SwitchTranslateContainerFactory(private val fragment: WHPlayerFragment) : () -> QMUILinearLayout {
    override fun invoke(): QMUILinearLayout {
        val container = QMUILinearLayout(fragment.context)
        container.id = QMUIViewHelper.generateViewId()
        container.background = ContextCompat.getDrawable(container.context, R.drawable.eink_s_normal_bg_drawable)
        // The padding is asymmetric: 14dp on the left, 12dp on the right and none vertically. The
        // height comes from minimumHeight instead.
        container.setPadding(container.dip(14), 0, container.dip(12), 0)
        // The QMUI layout applies the 16dp corner radius and the border below itself, so no
        // drawable shape is needed for them.
        container.setRadius(container.dip(16))
        container.setBorderWidth(container.dip(1))
        container.setBorderColor(Color.BLACK)
        container.orientation = LinearLayout.HORIZONTAL
        container.gravity = Gravity.CENTER_VERTICAL
        container.minimumHeight = container.dip(30)
        // GONE takes no layout space at all, unlike INVISIBLE.
        container.visibility = View.GONE

        return container
    }
}
