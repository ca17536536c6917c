package com.tencent.weread.reader.pencil

import android.content.Context

/**
 * Example: 10dp at density 2.75 gives 27.5px, unrounded.
 */
internal fun Context.dipToFloat(dip: Float): Float {
    val scale = this.resources.displayMetrics.density
    return (dip * scale)

}

/**
 * Inverse of dipToFloat: 27.5px at density 2.75 gives 10dp.
 */
internal fun Context.px2dpFloat(px: Float): Float {
    val scale = this.resources.displayMetrics.density
    return (px / scale)
}
