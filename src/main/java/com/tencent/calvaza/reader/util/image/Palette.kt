package com.tencent.calvaza.reader.util.image

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Picks representative colours from a bitmap. The bitmap is sampled on a grid of at most
 * [MAX_SAMPLES_PER_SIDE] points per side, the samples are grouped by colour (5 bits a channel)
 * and each group becomes a [Swatch] of its mean colour and size.
 */
class Palette private constructor(val swatches: List<Swatch>) {

    class Swatch(val rgb: Int, val population: Int) {
        val hsl: FloatArray = rgbToHsl(rgb)
    }

    /** The most common colour; black for an empty bitmap. */
    fun getDominantSwatch(): Swatch = swatches.maxByOrNull { it.population } ?: Swatch(Color.BLACK, 0)

    /**
     * A saturated colour of medium lightness, weighted by how much of the picture it covers.
     * When the picture has no such colour the dominant colour is returned.
     */
    fun getVibrantSwatch(): Swatch {
        val total = swatches.sumOf { it.population }.coerceAtLeast(1)
        return swatches
            .filter { it.hsl[1] >= 0.35f && it.hsl[2] in 0.3f..0.7f }
            .maxByOrNull { score(it, total) }
            ?: getDominantSwatch()
    }

    private fun score(swatch: Swatch, total: Int): Float {
        val saturation = swatch.hsl[1]
        val lightnessFit = 1f - Math.abs(swatch.hsl[2] - 0.5f) * 2f
        val share = swatch.population.toFloat() / total
        return saturation * 3f + lightnessFit * 6.5f + share * 10f
    }

    companion object {
        private const val MAX_SAMPLES_PER_SIDE = 100

        @JvmStatic
        fun generate(bitmap: Bitmap): Palette {
            val width = bitmap.width
            val height = bitmap.height
            if (width <= 0 || height <= 0) return Palette(emptyList())
            val stepX = Math.max(1, width / MAX_SAMPLES_PER_SIDE)
            val stepY = Math.max(1, height / MAX_SAMPLES_PER_SIDE)
            // key: 15-bit colour; value: count, sum r, sum g, sum b
            val groups = HashMap<Int, LongArray>()
            var y = 0
            while (y < height) {
                var x = 0
                while (x < width) {
                    val c = bitmap.getPixel(x, y)
                    if (Color.alpha(c) >= 128) {
                        val r = Color.red(c)
                        val g = Color.green(c)
                        val b = Color.blue(c)
                        val key = ((r shr 3) shl 10) or ((g shr 3) shl 5) or (b shr 3)
                        val acc = groups.getOrPut(key) { LongArray(4) }
                        acc[0]++
                        acc[1] += r.toLong()
                        acc[2] += g.toLong()
                        acc[3] += b.toLong()
                    }
                    x += stepX
                }
                y += stepY
            }
            val swatches = groups.values.map { acc ->
                val n = acc[0]
                Swatch(Color.rgb((acc[1] / n).toInt(), (acc[2] / n).toInt(), (acc[3] / n).toInt()), n.toInt())
            }
            return Palette(swatches)
        }

        private fun rgbToHsl(rgb: Int): FloatArray {
            val r = Color.red(rgb) / 255f
            val g = Color.green(rgb) / 255f
            val b = Color.blue(rgb) / 255f
            val max = Math.max(r, Math.max(g, b))
            val min = Math.min(r, Math.min(g, b))
            val l = (max + min) / 2f
            val d = max - min
            if (d == 0f) return floatArrayOf(0f, 0f, l)
            val s = d / (1f - Math.abs(2f * l - 1f))
            var h = when (max) {
                r -> ((g - b) / d) % 6f
                g -> (b - r) / d + 2f
                else -> (r - g) / d + 4f
            } * 60f
            if (h < 0) h += 360f
            return floatArrayOf(h, s, l)
        }
    }
}
