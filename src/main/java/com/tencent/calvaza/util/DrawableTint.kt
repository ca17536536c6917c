@file:JvmName("DrawableTint")

package com.tencent.calvaza.util

import android.graphics.drawable.Drawable
import com.qmuiteam.qmui.util.QMUIDrawableHelper

/**
 * Tints [drawable] in place with [color] (the drawable is mutated first, so other users of the same
 * resource keep their colour). A null drawable is left alone.
 */
fun tintDrawable(drawable: Drawable?, color: Int) {
    QMUIDrawableHelper.setDrawableTintColor(drawable, color)
}
