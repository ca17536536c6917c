package com.tencent.calvaza.util

/**
 * Rounding for the callers that imported a MathUtil the project did not hold: halves round up
 * (towards positive infinity), e.g. 2.5 gives 3 and -2.5 gives -2.
 */
object MathUtil {
    @JvmStatic
    fun roundHalfUp(value: Float): Int = Math.round(value)
}
