/*
 * Builds a vertical linear layout with the same e-ink background as the back area and a generated
 * id.
 */
package com.tencent.calvaza.ds.fragment

import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R

private fun WHPlayerFragment.createBookContainer(): QMUILinearLayout {
    return QMUILinearLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
        orientation = LinearLayout.VERTICAL
        // Children stack top to bottom and each is centred across the width only, not vertically.
        gravity = Gravity.CENTER_HORIZONTAL
    }
}
