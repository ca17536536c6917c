/*
 * Converts between packed ARGB ints, with alpha in the top byte, and double colors with channels
 * in 0..1.
 */
package com.tencent.calvaza.ds.colors

fun DataSourceRGBColorDouble.parseColor(): Int {
    var color = 0
    // Adding .5 before truncating rounds each channel, so 0.5 × 255 = 127.5 becomes 128.
    color = color or ((alpha * 255.0 + .5).toInt() shl 24)
    color = color or ((red * 255.0 + .5).toInt() shl 16)
    color = color or ((green * 255.0 + .5).toInt() shl 8)
    color = color or (blue * 255.0 + .5).toInt()
    return color
}

fun Int.parseDoubleRGB(): DataSourceRGBColorDouble {
    return DataSourceRGBColorDouble(
        alpha = (this shr 24 and 0xff) / 255.0,
        red = (this shr 16 and 0xff) / 255.0,
        green = (this shr 8 and 0xff) / 255.0,
        blue = (this and 0xff) / 255.0
    )
}

fun Int.colorWithAlpha(alpha: Double): Int {
    // Clears the old alpha byte, then ORs in the new rounded alpha.
    return this and (0xff shl 24).inv() or ((alpha * 255.0f + 0.5f).toInt() shl 24)
}

val Int.color: Int
    get() = (255 shl 24 or this)
