/*
 * Computes a replacement foreground color that keeps a WCAG contrast ratio against a new
 * background. darkColorPreservingContrast measures the contrast the color had before, clamps it
 * into 4.5..7 and passes that target to highContrastColor. highContrastColor keeps hue, saturation
 * and alpha fixed and searches only HSL luminance with the secant method.
 * lightColorPreservingContrast returns the color unchanged if it already reaches 4.5 against its
 * background, and otherwise runs the same search.
 */
package com.tencent.calvaza.ds.colors

import kotlin.math.max

fun darkColorPreservingContrast(
    color: DataSourceRGBColorDouble,
    fromBgColor: DataSourceRGBColorDouble?,
    toDarkBgColor: DataSourceRGBColorDouble
): DataSourceHSLColor {
    // The old ratio is clamped into 4.5..7, so 12 becomes 7, 3 becomes 4.5 and 5.2 stays 5.2. With
    // no old background, the higher of the ratios to black and to white is used.
    val contrastRatio = maxOf(
        4.5,
        minOf(
            fromBgColor?.let { color.contrastRatioToColor(it) } ?: max(
                color.contrastRatioToColor(DataSourceRGBColorDouble(grayScale = 0.0)),
                color.contrastRatioToColor(DataSourceRGBColorDouble(grayScale = 1.0))
            ),
            7.0
        )
    )

    return highContrastColor(color.parseHsl(), toDarkBgColor, contrastRatio)
}

fun highContrastColor(
    color: DataSourceHSLColor,
    bgColor: DataSourceRGBColorDouble,
    contrastRatio: Double
): DataSourceHSLColor {
    // 割线法, 迭代查找最接近目标对比度的新明度.
    val iterateCount = 10

    val whiteContrast = bgColor.contrastRatioToColor(DataSourceRGBColorDouble(1.0))
    val blackContrast = bgColor.contrastRatioToColor(DataSourceRGBColorDouble(0.0))

    // Comparing the background's contrast to white and to black picks the side to search. A light
    // background starts the search at dark luminance, and a dark one starts at light luminance.
    var startLuminance = if (whiteContrast < blackContrast) 0.0 else 1.0 // 背景白色则越黑对比度越高
    // A second seed 0.1 away from the first gives the secant method its first slope.
    var endLuminance = if (whiteContrast < blackContrast) 0.1 else 0.9
    var startContrast = color.withNewLuminance(startLuminance).parseRGBDouble()
        .contrastRatioToColor(bgColor)
    var endContrast = color.withNewLuminance(endLuminance).parseRGBDouble()
        .contrastRatioToColor(bgColor)

    for (i in 0 until iterateCount) {
        // This is the luminance where the line through the last two (luminance, contrast) points
        // meets the target. For example, (0.0, 10) and (0.1, 8) with a target of 4.5 give 0.1 +
        // 0.05 × 3.5 = 0.275.
        val newLuminance =
            endLuminance - (endLuminance - startLuminance) / (endContrast - startContrast) * (endContrast - contrastRatio)
        // The secant step can overshoot, so the result is clamped into the valid HSL range 0..1.
        val curLuminance = maxOf(minOf(newLuminance, 1.0), 0.0)
        val curContrast = color.withNewLuminance(curLuminance).parseRGBDouble()
            .contrastRatioToColor(bgColor)
        // The window slides forward, so the next step uses the two newest points.
        startLuminance = endLuminance
        endLuminance = curLuminance
        startContrast = endContrast
        endContrast = curContrast

        // The loop stops when two estimates differ by under 0.01, or after 10 steps. The final
        // contrast is therefore close to the target but not guaranteed to equal it.
        if (kotlin.math.abs(endLuminance - startLuminance) < 0.01) {
            break
        }
    }
    return color.withNewLuminance(endLuminance)
}

fun lightColorPreservingContrast(
    color: DataSourceRGBColorDouble,
    bgColor: DataSourceRGBColorDouble,
): DataSourceHSLColor {
    val targetContrast = 4.5

    val currentContrast = color.contrastRatioToColor(bgColor)

    val result = color.parseHsl()


    // Colors that already meet the 4.5 threshold are kept as they are and only converted to HSL.
    return if (currentContrast >= targetContrast) {
      result
    } else {
        highContrastColor(result, bgColor, targetContrast)
    }
}
