/*
 * Builds a white, rounded, bordered constraint layout to hold an alert tip, with a generated id so
 * sibling constraints can refer to it.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.weread.qr.R

private fun WHPlayerFragment.createAlertTipsContainer(): QMUIConstraintLayout {
    return QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        setBackgroundColor(Color.WHITE)
        radius = dip(100)
        borderColor = ContextCompat.getColor(context, R.color.config_color_25_pure_black)
        borderWidth = dip(1)
        // The 40dp floor keeps the box a single-row height even when its text is short or empty.
        minimumHeight = dip(40)
        // Starts gone, taking no layout space, until some caller makes it visible.
        visibility = View.GONE
    }
}
