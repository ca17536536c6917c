package com.tencent.calvaza.util

import android.graphics.drawable.Drawable
import com.qmuiteam.qmui.util.QMUISpanHelper

/**
 * Text with an icon (usually an arrow) on one side, for the views that call it as
 * ArrowSpanBuilder.build / buildArrowSpan: QMUISpanHelper.generateSideIconText under those names.
 */
object ArrowSpanBuilder {
    /** [left]: icon before the text; [iconPadding]: px between icon and text. */
    @JvmStatic
    fun build(left: Boolean, iconPadding: Int, text: CharSequence?, icon: Drawable?): CharSequence =
        QMUISpanHelper.generateSideIconText(left, iconPadding, text, icon)

    @JvmStatic
    fun buildArrowSpan(left: Boolean, iconPadding: Int, text: CharSequence?, icon: Drawable?): CharSequence =
        build(left, iconPadding, text, icon)
}
