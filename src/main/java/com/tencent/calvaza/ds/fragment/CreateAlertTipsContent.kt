/*
 * Builds the centred black text view for alert tip text, capped at two lines with an end ellipsis.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.ui.base.WRTextView

internal fun WHPlayerFragment.createAlertTipsContent(): WRTextView {
    return WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        // Starts empty; a caller fills it in before the container is shown.
        text = ""
        textSize = 13f
    }
}
