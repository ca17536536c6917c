/*
 * Holds a straight-alpha RGB color with channels in 0..1 and provides WCAG relative luminance,
 * contrast ratio and conversion to HSL. A translucent foreground is blended over the background
 * before its luminance is taken.
 */
package com.tencent.calvaza.ds.colors

import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sign

data class DataSourceRGBColorDouble(
    val alpha: Double,
    val red: Double,
    val green: Double,
    val blue: Double,
) {

    constructor(grayScale: Double) : this(alpha = 1.0, grayScale = grayScale)

    constructor(
        alpha: Double,
        grayScale: Double
    ) : this(alpha = alpha, red = grayScale, green = grayScale, blue = grayScale)

    private fun getRelativeValue(v: Double): Double {
        // Converts a gamma-encoded sRGB channel to linear light, using the linear segment below
        // 0.03928.
        return if (v <= 0.03928) v / 12.92 else ((v + 0.055) / 1.055).pow(2.4)
    }

    private fun getForegroundValue(value: Double, alpha: Double, bgValue: Double): Double {
        return value * alpha + bgValue * (1 - alpha)
    }

    fun actualColorWithBackground(bgColor: DataSourceRGBColorDouble): DataSourceRGBColorDouble {
        // Opaque colors need no blending and return themselves.
        if (alpha >= 1.0) {
            return this
        }
        return DataSourceRGBColorDouble(
            1.0,
            red = getForegroundValue(red, alpha, bgColor.red),
            green = getForegroundValue(green, alpha, bgColor.green),
            blue = getForegroundValue(blue, alpha, bgColor.blue)
        )
    }

    fun contrastRatioToColor(bgColor: DataSourceRGBColorDouble): Double {
        // WCAG 对比度
        val lColor = actualColorWithBackground(bgColor).relativeLuminance()
        // The background's own alpha is not used here; only its RGB channels count.
        val lBgColor = bgColor.relativeLuminance()
        // The lighter luminance divides the darker one, so the ratio ranges from 1 to 21. White on
        // black gives 1.05 / 0.05 = 21.
        return if ((lColor > lBgColor)) (lColor + 0.05) / (lBgColor + 0.05) else (lBgColor + 0.05) / (lColor + 0.05)
    }

    fun parseHsl(): DataSourceHSLColor {
        // RGB 转 HSL
        val max = max(red, max(green, blue))
        val min = min(red, min(green, blue))
        val diff = max - min
        val l = (min + max) / 2
        val h: Double
        if (diff == 0.0) {
            h = 0.0
        } else if (max == red) {
            // Red is the maximum here, so green minus blue can be negative and a negative
            // remainder is shifted by 6. For red 1, green 0 and blue 0.5, m = -0.5 becomes 5.5, so
            // h ≈ 0.917.
            val m = ((green - blue) / diff) % 6.0
            val fixed = if (m == 0.0 || m.sign == 6.0.sign) m else m + 6.0
            h = fixed / 6
        } else if (max == green) {
            h = ((blue - red) / diff + 2) / 6
        } else {
            h = ((red - green) / diff + 4) / 6
        }

        // Saturation is forced to 0 at pure black and pure white, where min(l, 1 - l) would be
        // zero.
        val s = if (l == 1.0 || l == 0.0) 0.0 else (max - l) / min(l, 1 - l)
        return DataSourceHSLColor(alpha, h, s, l)
    }

    fun relativeLuminance(): Double {
        // WCAG 相对亮度
        return 0.2126 * getRelativeValue(red) + 0.7152 * getRelativeValue(green) + 0.0722 * getRelativeValue(blue)
    }
}
