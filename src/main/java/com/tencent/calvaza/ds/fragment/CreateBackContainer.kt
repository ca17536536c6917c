/*
 * Builds a back area with the e-ink normal background; tapping it pops the fragment's back stack.
 */
package com.tencent.calvaza.ds.fragment

import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R

private fun WHPlayerFragment.createBackContainer(): QMUIConstraintLayout {
    return QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
        onClick {
            // Runs on the fragment receiver, so the tap closes this player fragment.
            popBackStack()
        }
    }
}
