/*
 * Holds an HSL color whose components are all fractions in 0..1, with hue as a fraction of a full
 * turn. It converts back to RGB doubles, and withNewLuminance makes the copies that the luminance
 * search evaluates.
 */
package com.tencent.calvaza.ds.colors

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sign

class DataSourceHSLColor(val alpha: Double, val hue: Double, val saturation: Double, val luminance: Double) {

    fun parseRGBDouble(): DataSourceRGBColorDouble {
        // HSL 转 RGB
        val c = 2.0 * min(luminance, 1 - luminance) * saturation
        val x = 6.0 * hue
        val m = x % 2.0
        // Kotlin's % keeps the sign of the dividend, so a negative remainder is shifted by 2. For
        // hue 0.25, x = 1.5 and m = 1.5, which gives n = 0.5c and the second sector (n, c, 0).
        val n = c * (1.0 - abs((if (m == 0.0 || m.sign == 2.0.sign) m else m + 2.0) - 1.0))
        val (red, green, blue) = if (x < 1.0) {
            Triple(c, n, 0.0)
        } else if (x < 2.0) {
            Triple(n, c, 0.0)
        } else if (x < 3.0) {
            Triple(0.0, c, n)
        } else if (x < 4.0) {
            Triple(0.0, n, c)
        } else if (x < 5.0) {
            Triple(n, 0.0, c)
        } else {
            Triple(c, 0.0, n)
        }
        // Adding this offset to every channel makes (max + min) / 2 equal the luminance.
        val deltaMin = luminance - c / 2.0
        return DataSourceRGBColorDouble(alpha, red + deltaMin, green + deltaMin, blue + deltaMin)
    }

    fun withNewLuminance(updateLuminance: Double): DataSourceHSLColor {
        return DataSourceHSLColor(alpha = alpha, hue = hue, saturation = saturation, luminance = updateLuminance)
    }
}
