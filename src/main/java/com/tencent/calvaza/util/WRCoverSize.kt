/*
 * Carries cover width, grid gap and span count, and derives the cover height from the width.
 */
package com.tencent.calvaza.util

import kotlin.math.roundToInt

class WRCoverSize(val width: Int, val gap: Int, val spanCount: Int) {
    /**
     * Integer division of the rounded quotient: a width of 107 gives 107 / 0.6948052 ≈ 154.0, so
     * the height is 154.
     */
    val height: Int = (width / 0.6948052F).roundToInt()

    override fun toString(): String {
        return "WRCoverSize(coverWidth=$width, coverHeight=$height, gap=$gap, spanCount=$spanCount)"
    }
}
