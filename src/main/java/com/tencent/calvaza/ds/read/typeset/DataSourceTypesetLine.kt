/*
 * Holds a broken line's width, with y used as the divisor when the line must grow to a target
 * width and z when it must shrink.
 */
package com.tencent.calvaza.ds.read.typeset

data class DataSourceTypesetLine(val breakIndex: Int, val width: Float, val y: Float,  val z: Float) {
    fun getAdjustRatio(targetWidth: Float): Float? = when {
        // Example: width 90, target 100 and y 20 give 0.5. Width 110, target 100 and z 20 give
        // -0.5. A divisor of zero or below gives null.
        width < targetWidth -> if (y <= 0) null else (targetWidth - width) / y
        width > targetWidth -> if (z <= 0) null else (targetWidth - width) / z
        else -> 0f
    }

    fun getAdjustRatioByDefault(targetWidth: Float, fallback: Float = 0f): Float =
        getAdjustRatio(targetWidth) ?: fallback
}
