package com.tencent.calvaza.util

import android.graphics.drawable.Drawable
import com.qmuiteam.qmui.util.QMUISpanHelper

/**
 * Text with an icon on one side, the icon centred on the text line (as the pay-dialog buttons show
 * "icon + label"): QMUISpanHelper.generateSideIconText under the name its callers use.
 */
object FontSpan {
    /** [left]: icon before the text; [iconPadding]: px between icon and text; a null icon gives the text alone. */
    @JvmStatic
    fun alignCenterText(left: Boolean, iconPadding: Int, text: CharSequence?, icon: Drawable?): CharSequence =
        QMUISpanHelper.generateSideIconText(left, iconPadding, text, icon)
}
