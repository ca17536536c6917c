/*
 * Collects bitmap helpers for the image loader: cover loading as blocking results, Optionals or
 * Futures, compression under a kilobyte budget, dominant-color extraction with derived theme
 * colors, scaling under the device's GL texture limit, and file, MIME and layout utilities. Loads
 * go through WRImgLoader observables, which getBitmap, getBitmapFuture and decodeBitmapInMaxSize
 * turn into synchronous or future results. Color work runs as one pipeline: getHueBuckets samples
 * pixels into 360 hue buckets plus a grey/dark list, getWindow finds the densest 15-degree hue
 * band, and chooseColor1 or chooseColor2 picks the color that the cover-color methods then reshape
 * in HSV. Besides constants, the object's only state is the filterBitmap hook, which
 * scaleBitmapPreventOpenGLMaxSize consults before scaling.
 */
package com.tencent.calvaza.imgloader.bitmapUtil

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.opengl.GLES10
import android.util.Log
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.google.common.base.Optional
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.imgLoader.R
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.imgloader.bitmapUtil.FutureWithCallable.Companion.toFuture
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.parseutil.FileUtils
import com.tencent.moai.diamond.util.UriUtil
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.Locale
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import rx.Observable

object BitmapUtils {

    const val SIZE_AUTO = -1
    const val NO_CROP = -1
    const val CROP_TYPE_CENTER = 0
    const val CROP_TYPE_HEAD = 1
    const val CROP_TYPE_TAIL = 2
    const val ORIGIN_RATIO = -1.0

    const val MIN_WIDE_PIC_RATIO = 9.toDouble() / 16.toDouble()

    const val MIN_LONG_PIC_RATIO = 16.toDouble() / 9.toDouble()

    const val GIF_SUFFIX = ".gif"
    const val SVG_SUFFIX = ".svg"

    private const val MAX_SIDE_LENGTH = 2048
    private const val MAX_TOTAL_SIZE = 4 * 1024 * 1024

    private const val TAG = "BitmapUtils"

    /**
     * Hook that decides, per caller flag, whether scaleBitmapPreventOpenGLMaxSize may rescale. By
     * default it accepts every flag, and code in the same module can replace it because it is an
     * internal var.
     */
    internal var filterBitmap: (flag: Int) -> Boolean = { true }

    /**
     * Shrinks the bitmap to at most width pixels wide, keeping its aspect ratio. It then
     * re-encodes at falling quality until the bytes fit within size kilobytes or quality runs out.
     * If scaling throws OutOfMemoryError, the unscaled bitmap is encoded instead.
     */
    private fun compressToWidthAndSize(
        bitmap: Bitmap,
        width: Int,
        size: Int,
        format: Bitmap.CompressFormat,
        quality: Int
    ): ByteArray {
        // Example: a 1200x1800 bitmap with width 600 gives ratio 1.5, so the scaled copy is
        // 600x900.
        val ratio = bitmap.height * 1.0f / bitmap.width
        var output = bitmap
        try {
            if (bitmap.width > width) {
                output = Bitmap.createScaledBitmap(output, width, (ratio * width).toInt(), false)
            }
        } catch (e: OutOfMemoryError) {
            ELog.log(Log.INFO, TAG, "compress bitmap OOM")
        }
        val bao = ByteArrayOutputStream()
        output.compress(format, quality, bao) // quality: 0~100
        // With quality 80 and an oversized first result, the loop encodes at 80 again, then 70, 60
        // and so on down to 0. It stops at the first result whose whole-KB count (bytes / 1024,
        // truncated) is at most size. If even quality 0 is too large, that last encoding is
        // returned.
        var quilty = quality
        // size is in KB
        while (quilty >= 0 && quilty <= 100 && bao.toByteArray().size / 1024 > size) {
            bao.reset()
            output.compress(format, quilty, bao)
            quilty -= 10
        }
        val baf = bao.toByteArray()
        try {
            bao.close()
        } catch (e: Exception) {
        }
        return baf
    }

    /**
     * Blocks the calling thread until the loader emits, decoding uri with center-inside
     * downsampling so both sides fit within MAX_SIDE_LENGTH and the aspect ratio is kept. A load
     * error surfaces as an exception from the blocking first() call.
     */
    @JvmStatic
    fun decodeBitmapInMaxSize(uri: Uri): Bitmap {
        return WRImgLoader
                .with(ModuleContext.app.context)
                .asBitmap()
                .setSize(MAX_SIDE_LENGTH, MAX_SIDE_LENGTH)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .load(uri.toString())
                .asObservable()
                .toBlocking()
                .first() as Bitmap
    }

    /**
     * Synchronous wrapper over getBookBitmap that waits for the first emitted bitmap. An empty
     * src, an empty stream or any thrown load error becomes Optional.absent(); the error streams
     * getBookBitmap returns for unusable sources land in the catch here.
     */
    @JvmStatic
    fun getBitmap(bookId: String?, src: String?, cover: Covers.Size): Optional<Bitmap> {
        if (src.isNullOrEmpty()) return Optional.absent()

        val bitmap = try {
            getBookBitmap(bookId, src, cover)
                    .toBlocking()
                    .firstOrDefault(null)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return Optional.fromNullable(bitmap)
    }

    /**
     * Chooses how a cover is delivered. When block is true and src parses to a URI with no scheme,
     * the bitmap is loaded synchronously through getBitmap before returning; every other source is
     * wrapped by toFuture over getBookBitmap. An empty src, or any exception during setup
     * (including a null parse result hitting the non-null assertion), yields an EmptyFuture.
     */
    @JvmStatic
    fun getBitmapFuture(bookId: String?, src: String?, cover: Covers.Size, block: Boolean): Future<Bitmap>? {
        if (src.isNullOrEmpty()) return EmptyFuture()

        return try {
            val uri = UriUtil.parseUriOrNull(src)
            if (uri!!.scheme.isNullOrEmpty() && block) {
                LocalBitmapFuture(getBitmap(bookId, src, cover))
            } else {
                getBookBitmap(bookId, src, cover).toFuture()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            EmptyFuture()
        }
    }

    /**
     * Placeholder future that is already finished: it reports done and cancelled at once, refuses
     * cancellation, and both get overloads return null without waiting.
     */
    private class EmptyFuture<V> : Future<V> {
        override fun get(): V? {
            return null
        }

        override fun get(timeout: Long, unit: TimeUnit): V? {
            return null
        }

        override fun isDone(): Boolean {
            return true
        }

        override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
            return false
        }

        override fun isCancelled(): Boolean {
            return true
        }
    }

    /**
     * Future over a bitmap that has already been loaded, so the timeout argument is ignored. When
     * the Optional is absent, isDone reports false and get throws from Guava's Optional.get.
     */
    private class LocalBitmapFuture(private val bitmapOptional: Optional<Bitmap>) : Future<Bitmap> {
        override fun get(): Bitmap {
            return bitmapOptional.get()
        }

        override fun get(timeout: Long, unit: TimeUnit): Bitmap {
            return bitmapOptional.get()
        }

        override fun isDone(): Boolean = bitmapOptional.isPresent

        override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
            return false
        }

        override fun isCancelled(): Boolean {
            return false
        }
    }


    /**
     * Builds the load observable for a cover. Null or empty sources, and sources ending in
     * device_phone_frontcover.jpg in any letter case, become an immediate error stream that
     * getBitmap and getBitmapFuture treat as no bitmap. Sources ending in svg (matched
     * case-sensitively) use the SVG decoder with a center-inside fit; all others go through the
     * book-cover loader, sized by the Covers.Size and downsampled center-inside.
     */
    @JvmStatic
    fun getBookBitmap(bookId: String?, src: String?, size: Covers.Size): Observable<Bitmap> {
        if (src.isNullOrEmpty() || src.lowercase(Locale.getDefault()).endsWith("device_phone_frontcover.jpg")) {
            return Observable.error(RuntimeException("useless bitmap"))
        }
        return if (src.endsWith("svg")) {
            WRImgLoader.with(ModuleContext.app.context).asSVGBitmap()
                .load(src)
                .centerInside()
                .asObservable()
        } else {
            WRImgLoader
                    .getBookBitmap(
                            ModuleContext.app.context,
                            bookId,
                            src)
                    .setSize(size)
                    .downsample(DownsampleStrategy.CENTER_INSIDE)
                    .asObservable()
        }
    }

    /**
     * Read-only lookup from an image MIME type to a file extension without the leading dot.
     * Several MIME spellings can share one extension, for example both SVG types map to svg.
     * Lookups are exact string matches, so a key must already be in the lower case used here.
     */
    val MIME_TYPE_SUFFIX_MAP: Map<String, String> = Collections.unmodifiableMap(HashMap<String, String>().apply {
        put("image/bmp", "bmp")
        put("image/x-cals", "cal")
        put("image/cis-cod", "cod")
        put("image/x-dcx", "dcx")
        put("image/x-eri", "eri")
        put("image/x-freehand", "fhc")
        put("image/fif", "fif")
        put("image/x-fpx", "fpx")
        put("image/vnd.fpx", "fpx")
        put("image/gif", "gif")
        put("image/heif", "heif")
        put("image/ief", "ief")
        put("image/ifs", "ifs")
        put("image/j2k", "j2k")
        put("image/jpeg", "jpg")
        put("image/nbmp", "nbmp")
        put("image/vnd.nok-oplogo-color", "nokia-op-logo")
        put("image/x-portable-bitmap", "pbm")
        put("image/x-pcx", "pcx")
        put("image/x-pda", "pda")
        put("image/x-portable-graymap", "pgm")
        put("image/x-pict", "pict")
        put("image/png", "png")
        put("image/x-portable-anymap", "pnm")
        put("image/x-portable-pixmap", "ppm")
        put("image/x-quicktime", "qti")
        put("image/x-cmu-rast", "ras")
        put("image/x-cmu-raster", "ras")
        put("image/vnd.rn-realflash", "rf")
        put("image/x-rgb", "rgb")
        put("image/vnd.rn-realpix", "rp")
        put("image/si6", "si6")
        put("image/vnd.stiwap.sis", "si7")
        put("image/vnd.lgtwap.sis", "si9")
        put("image/vnd", "svf")
        // substring(1) drops the dot from SVG_SUFFIX to keep the map's no-dot form.
        put("image/svg-xml", SVG_SUFFIX.substring(1))
        put("image/svg+xml", SVG_SUFFIX.substring(1))
        put("image/svh", "svh")
        put("image/tiff", "tif")
        put("image/toy", "toy")
        put("image/vnd.wap.wbmp", "wbmp")
        put("image/wavelet", "wi")
        put("image/x-up-wpng", "wpng")
        put("image/x-xbitmap", "xbm")
        put("image/x-xpixmap", "xpm")
        put("image/x-xwindowdump", "xwd")
    })

    const val APP_RESOURCE_PREFIX = "app_res:"

    /**
     * Fills hueBuckets and lowColors from a sample of every third pixel in each direction and
     * returns how many pixels were sampled. Skipped pixels (mostly transparent or near white)
     * still count toward that total, which getDominantColor uses as the denominator of its 70
     * percent test. Example: a 90x120 bitmap yields 30x40 = 1200 sampled points.
     */
    private fun getHueBuckets(bitmap: Bitmap, hueBuckets: Array<ArrayList<Int>?>, lowColors: ArrayList<Int>): Int {
        val w = bitmap.width
        val h = bitmap.height
        val pixel = IntArray(w * h)
        // Reads every pixel at once, so a 2048x2048 bitmap needs a 16 MiB int array here even
        // though only one pixel in nine is examined.
        bitmap.getPixels(pixel, 0, w, 0, 0, w, h)
        var pointCount = 0

        val hasAlpha = bitmap.hasAlpha()
        val hsv = DoubleArray(3)

        val step = 3
        for (row in 0 until h step step) {
            val cellStart = row * w
            for (col in 0 until w step step) {
                pointCount++

                val color = pixel[cellStart + col]
                val r = Color.red(color)
                val g = Color.green(color)
                val b = Color.blue(color)
                val a = if (hasAlpha) Color.alpha(color) else 255

                if (a < 125) {
                    // 透明区域
                    continue
                }
                if (r >= 250 && g >= 250 && b >= 250) {
                    // 纯白
                    continue
                }

                colorToHSV(r, g, b, hsv)

                // Pixels with saturation at most 0.1 or value at most 0.2 (greys and near-blacks)
                // go to lowColors. The rest are bucketed by hue truncated to an integer, which
                // stays a valid index because colorToHSV yields hue in [0, 360).
                if (hsv[1] <= 0.1 || hsv[2] <= 0.2) {
                    // 饱和度低，放入暗面表示画面表现
                    lowColors.add(color)
                } else {
                    // 显着面
                    val hueBucket = hsv[0].toInt()
                    if (hueBuckets[hueBucket] == null) {
                        // Buckets are created on first use, so empty hues stay null, and getWindow
                        // and getDominantColor check for that before reading.
                        hueBuckets[hueBucket] = ArrayList(32 * 32)
                    }
                    hueBuckets[hueBucket]!!.add(color)
                }
            }
        }
        return pointCount
    }

    private fun colorToHSV(color: Int, result: DoubleArray) {
        colorToHSV(Color.red(color), Color.green(color), Color.blue(color), result)
    }

    // Picks the color that is closest to fully saturated, bright and opaque.
    private fun chooseColor1(colors: ArrayList<Int>): Int {
        // Scores each color as (1-s)^2 + (1-v)^2 + (1-alpha)^2 + |s/v - 1| and keeps the lowest
        // score; the strict comparison lets the earlier color win ties. Example: pure opaque red
        // scores 0, while s=0.5, v=1 scores 0.25 + 0 + 0 + 0.5 = 0.75. Returns -1 when the list is
        // empty.
        var best = -1
        var bestR = Double.MAX_VALUE
        val hsv = DoubleArray(3)

        for (c in colors) {
            colorToHSV(c, hsv)
            // The r factor is obtained by adding terms for saturation, values and alpha, each
            // calculated so that a big value gives a small error.
            val a: Double = 1.0 - hsv[1]
            val b: Double = 1.0 - hsv[2]
            val alpha: Double = 1.0 - Color.alpha(c) / 255.0
            // Avoid division by zero.
            if (hsv[2] < 1.0e-5) hsv[2] = 1.0e-5
            // This term penalizes values very different from 1.
            val penaltyBV: Double = abs((hsv[1] / hsv[2]) - 1.0)
            val r: Double = a * a + b * b + alpha * alpha + penaltyBV
            if (r < bestR) {
                bestR = r
                best = c
            }
        }
        return best
    }

    // Picks the most saturated color, preferring the darker one on ties.
    private fun chooseColor2(colors: ArrayList<Int>): Int {
        // The seed is s=0, v=1, so the first color with any saturation, or a zero-saturation color
        // darker than v=1, replaces it. Later colors win only with strictly higher saturation, or
        // with equal saturation and lower value. Returns -1 if nothing beats the seed, for example
        // a list holding only pure white.
        val prev = doubleArrayOf(0.0, 0.0, 1.0)
        val hsv = DoubleArray(3)
        var best = -1
        for (c in colors) {
            colorToHSV(c, hsv)
            if ((hsv[1] > prev[1]) || (hsv[1] == prev[1] && hsv[2] < prev[2])) {
                prev[0] = hsv[0]
                prev[1] = hsv[1]
                prev[2] = hsv[2]
                best = c
            }
        }
        return best
    }

    // result: h in [0..360), s and v in [0..1]
    private fun colorToHSV(r: Int, g: Int, b: Int, result: DoubleArray) {
        // Example: (255,128,0) gives max 1, min 0 and delta 1, so v is 1 and s is 1. Red is the
        // maximum, so hue = (0.502 - 0) / 1 * 60 ≈ 30.1. Red is tested first, so when red and
        // green tie for maximum the red formula applies.
        var rd = r / 255.0
        var gd = g / 255.0
        var bd = b / 255.0
        val min = min(min(rd, gd), bd)
        val max = max(max(rd, gd), bd)
        val delta = max - min
        result[2] = max

        // Channels that are nearly equal are treated as grey: saturation and hue are set to 0,
        // which sends such pixels to lowColors in getHueBuckets.
        if (delta < 1.0e-5) {
            result[1] = 0.0
            result[0] = 0.0
        } else if (max > 0.0) {
            result[1] = delta / max
            result[0] = when {
                rd >= max -> {
                    (gd - bd) / delta
                }
                gd >= max -> {
                    (bd - rd) / delta + 2.0
                }
                else -> {
                    (rd - gd) / delta + 4.0
                }
            }
            result[0] *= 60.0
            // A red-dominant color with blue above green gives a negative hue, which is wrapped
            // here; for example (255,0,128) gives -30.1, then 329.9.
            if (result[0] < 0.0) result[0] += 360.0
        } else {
            result[1] = 0.0
            result[0] = Double.NaN
        }
    }

    // Returns the start hue of the window of windowLength buckets holding the most colors.
    private fun getWindow(hueBuckets: Array<ArrayList<Int>?>, windowLength: Int): Int {
        // Sums the first window [0, windowLength), then slides it around the 360-bucket circle,
        // subtracting the bucket that leaves and adding the one that enters. After iteration index
        // the window covers index+1 through index+windowLength modulo 360. Because the comparison
        // is >=, a later window with an equal count replaces an earlier one, so with every bucket
        // empty the result is 359.
        var count = 0
        for (i in 0 until windowLength) {
            if (hueBuckets[i] != null) {
                count += hueBuckets[i]!!.size
            }
        }

        var maxHue = 0
        var maxCount = count
        for (index in 0 until hueBuckets.size - 1) {
            if (hueBuckets[index] != null) {
                count -= hueBuckets[index]!!.size
            }
            val i = (index + windowLength) % 360
            if (hueBuckets[i] != null) {
                count += hueBuckets[i]!!.size
            }
            if (count >= maxCount) {
                maxCount = count
                maxHue = index + 1
            }
        }
        return maxHue
    }

    fun getDominantColor(bitmap: Bitmap?): Int {
        if (bitmap == null) {
            // A null bitmap gives 0, which as a color int is fully transparent black.
            return 0
        }
        var selectedColor: Int

        val hueBuckets = Array<ArrayList<Int>?>(360) { null }
        val lowColors = ArrayList<Int>(32 * 64)
        val pointCount = getHueBuckets(bitmap, hueBuckets, lowColors)
        val windowLength = 15
        val maxHue = getWindow(hueBuckets, windowLength)

        // Gathers the colors of the winning 15-bucket band, wrapping past bucket 359 back to 0.
        val proColors = ArrayList<Int>(32 * 64)
        for (i in 0 until windowLength) {
            val index = (maxHue + i) % 360
            if (hueBuckets[index] != null) {
                proColors.addAll(hueBuckets[index]!!)
            }
        }

        // Prefers the vivid band when it has colors and either greys and darks make up at most 70
        // percent of sampled points, or the band holds at least a tenth as many colors as
        // lowColors. Example: with 1000 points, 800 low colors and 50 band colors, 800 > 700 and
        // 50 < 80, so the low list is used.
        if (proColors.size > 0 &&
            (lowColors.size <= pointCount * 0.7
                    || proColors.size >= lowColors.size * 0.1)) {
            selectedColor = chooseColor1(proColors)
        } else {
            // When chooseColor1 picks a grey brighter than value 0.9, chooseColor2 replaces it
            // with the most saturated low color, preferring the darker one on ties.
            selectedColor = chooseColor1(lowColors);
            val hsv = DoubleArray(3)
            colorToHSV(selectedColor, hsv);
            if (hsv[2] > 0.9) {
                selectedColor = chooseColor2(lowColors);
            }
        }

        return selectedColor
    }

    /**
     * Derives two muted colors that keep the dominant hue and alpha. Both lower saturation by 0.5
     * with a floor of 0.1. The first lowers value by 0.05 and clamps it to 0.55..0.7; the second
     * raises value by 0.05 and clamps it to 0.65..0.8. Example: s 0.8, v 0.9 gives s 0.3 with
     * values 0.7 and 0.8. A null bitmap yields dominant color 0, so the pair gets values 0.55 and
     * 0.65 with alpha 0.
     */
    fun getInventoryCoverColor(bitmap: Bitmap?): IntArray {
        val time = System.currentTimeMillis()
        val selectColor = getDominantColor(bitmap)
        ELog.log(Log.DEBUG, TAG, "getInventoryCoverColor: ${System.currentTimeMillis() - time}ms")

        val hsl = FloatArray(3)
        Color.colorToHSV(selectColor, hsl) // h: [0..360] s|v: [0..1]
        val clo1 = hsl.copyOf()
        hsl[1] = max(0.1f, hsl[1] - 0.5f)
        hsl[2] = min(0.7f, max(0.55f, hsl[2] - 0.05f))
        clo1[1] = max(0.1f, clo1[1] - 0.5f)
        clo1[2] = min(0.8f, max(0.65f, clo1[2] + 0.05f))
        return intArrayOf(
            Color.HSVToColor(Color.alpha(selectColor), hsl),
            Color.HSVToColor(Color.alpha(selectColor), clo1))
    }

    /**
     * A null bitmap returns a fixed blue pair. Otherwise the first color keeps the hue, with
     * saturation at least 0.9 and value clamped to 0.85..0.9. The second shifts hue 18 degrees
     * down with wraparound, uses full saturation, and raises value by 0.15 within the same clamp.
     * Example: hue 10 becomes 352, and hue 200 becomes 182.
     */
    fun getMpCoverFrameColor(bitmap: Bitmap?): Pair<Int, Int> {
        if (bitmap == null) {
            return Pair(0xFF0087FC.toInt(), 0xFF00A3F5.toInt())
        }
        val time = System.currentTimeMillis()
        val selectColor = getDominantColor(bitmap)
        ELog.log(Log.DEBUG, TAG, "getMpCoverFrameColor: ${System.currentTimeMillis() - time}ms")

        val hsl = FloatArray(3)
        Color.colorToHSV(selectColor, hsl) // h: [0..360] s|v: [0..1]
        val clo1 = hsl.copyOf()
        hsl[1] = max(hsl[1], 0.9f)
        hsl[2] = min(0.9f, max(hsl[2], 0.85f))
        clo1[0] = if (clo1[0] < 18f) 360f - (18f - clo1[0]) else clo1[0] - 18f
        clo1[1] = 1.0f
        clo1[2] = min(0.9f, max(0.85f, clo1[2] + 0.15f))
        return Pair(
            Color.HSVToColor(Color.alpha(selectColor), hsl),
            Color.HSVToColor(Color.alpha(selectColor), clo1)
        )
    }

    /**
     * Shifts the dominant color in HSV, capping saturation at 1 and flooring value at 0.
     * HSVToColor without an alpha argument makes the result fully opaque even when the dominant
     * color was not.
     */
    fun getDominantColor(bitmap: Bitmap?, saturationOffset: Float, valueOffset: Float): Int {
        val dominantColor = getDominantColor(bitmap)
        val hsv = FloatArray(3)
        Color.colorToHSV(dominantColor, hsv)
        hsv[1] = min(hsv[1] + saturationOffset, 1.0f)
        hsv[2] = max(hsv[2] + valueOffset, 0.0f)
        return Color.HSVToColor(hsv)
    }

    // Queries GL_MAX_TEXTURE_SIZE through a temporary pbuffer context.
    private fun getOpenGLRenderLimitBitmapSize(): Int {
        // Sets up a throwaway EGL display, a 64x64 pbuffer surface and a version-1 context, reads
        // the maximum texture size, then unbinds and destroys them in reverse order. Any Throwable
        // along the way, or a non-positive reading, falls back to 4096.
        val defaultSize = 4096
        var maxSize = 0
        try {
            val egl = EGLContext.getEGL() as EGL10
            val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
            egl.eglInitialize(display, IntArray(2))
            val configAttribs = intArrayOf(
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfigs = IntArray(1)
            // Only one config is requested, and configs[0] feeds both the surface and the context
            // so that the two match.
            egl.eglChooseConfig(display, configAttribs, configs, 1, numConfigs)
            val config = configs[0]
            val surface = egl.eglCreatePbufferSurface(display, config,
                intArrayOf(EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE))
            // 0x3098: EGL_CONTEXT_CLIENT_VERSION
            val contextAttribs = intArrayOf(0x3098, 1, EGL10.EGL_NONE)
            val context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs)
            // The context must be current before glGetIntegerv, because the GL query reads from
            // the current context.
            egl.eglMakeCurrent(display, surface, surface, context)
            val maxTextureSize = IntArray(1)
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0)
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
            egl.eglDestroySurface(display, surface)
            egl.eglDestroyContext(display, context)
            egl.eglTerminate(display)
            maxSize = if (maxTextureSize[0] <= 0) defaultSize else maxTextureSize[0]
        } catch (e: Throwable) {
        }
        return if (maxSize > 0) maxSize else defaultSize
    }

    /**
     * Downscales a bitmap whose longer side exceeds the GPU texture limit, keeping its aspect
     * ratio. The input comes back unchanged when filterBitmap rejects flag, when the limit equals
     * 4096 (also the fallback when the query fails), when the bitmap already fits, or when the
     * copy runs out of memory. Example: limit 2048 and a 1000x3000 bitmap give scale 0.683, about
     * 683x2048. Each call rebuilds an EGL context to read the limit.
     */
    @JvmStatic
    fun scaleBitmapPreventOpenGLMaxSize(bitmap: Bitmap, flag: Int): Bitmap {
        if (!filterBitmap(flag)) {
            return bitmap
        }
        val limitSize = getOpenGLRenderLimitBitmapSize()
        if (limitSize != 4096 && (bitmap.width > limitSize || bitmap.height > limitSize)) {
            val scale = if (bitmap.height > bitmap.width) {
                limitSize.toFloat() / bitmap.height
            } else {
                limitSize.toFloat() / bitmap.width
            }
            val matrix = Matrix()
            matrix.postScale(scale, scale)
            return try {
                // The filter flag asks for bilinear filtering so the downscaled copy is smoother.
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            } catch (e: OutOfMemoryError) {
                bitmap
            }
        }
        return bitmap
    }

    /**
     * A GIF yields its first frame and a BitmapDrawable its own bitmap; any other drawable is
     * rendered into a new bitmap by toBitmap at its intrinsic size.
     */
    fun Drawable.bitmap(): Bitmap? {
        return when (this) {
            is GifDrawable -> this.firstFrame
            is BitmapDrawable -> this.bitmap
            else -> toBitmap()
        }
    }

    /**
     * Blocks while decoding uri within MAX_SIDE_LENGTH per side, then encodes it through
     * compressToWidthAndSize starting at quality 80.
     */
    fun compressBitmap(uri: Uri, format: Bitmap.CompressFormat): ByteArray {
        return compressToWidthAndSize(decodeBitmapInMaxSize(uri), MAX_TOTAL_SIZE, MAX_SIDE_LENGTH, format, 80)
    }

    /**
     * Writes the bitmap at quality 80 to outFile, replacing its contents. A false result from
     * compress becomes an IOException, and use closes the stream on every path. A null srcBitmap
     * or format throws NullPointerException at the non-null assertions.
     */
    fun compressBitmap(srcBitmap: Bitmap?, outFile: File, format: Bitmap.CompressFormat?) {
        BufferedOutputStream(FileOutputStream(outFile)).use { out ->
            if (!srcBitmap!!.compress(format!!, 80, out)) {
                throw IOException("failed to compress bitmap to ${outFile.absolutePath}")
            }
            out.flush()
        }
    }

    /**
     * Loads uri scaled center-inside to destWidth, then compresses it toward destImgSize kilobytes
     * starting at destQuality. Load errors become a null emission through onErrorReturn, and other
     * exceptions are swallowed, so any failure returns null.
     */
    fun compressImage(uri: Uri, destImgSize: Int, destWidth: Int, destQuality: Int): ByteArray? {
        try {
            val bitmap = WRImgLoader.with(ModuleContext.app.context)
                    .asBitmap()
                    .load(uri.toString())
                    .setWidth(destWidth)
                    .centerInside()
                    .asObservable()
                    .onErrorReturn { null }
                    .toBlocking()
                    .first()
            if (bitmap != null) {
                return compressToWidthAndSize(bitmap, destWidth, destImgSize, Bitmap.CompressFormat.JPEG, destQuality)
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Copies the whole stream to outFile in 8 KB chunks, replacing the file's contents. read
     * returns -1 at end of stream, which ends the loop, and the nested use blocks close both
     * streams even when a read or write throws.
     */
    fun copyFile(inputStream: InputStream, outFile: File) {
        inputStream.use { input ->
            BufferedOutputStream(FileOutputStream(outFile)).use { out ->
                val buffer = ByteArray(8192)
                var read = input.read(buffer)
                while (read >= 0) {
                    out.write(buffer, 0, read)
                    read = input.read(buffer)
                }
                out.flush()
            }
        }
    }

    /**
     * Draws the view in its current state into a new ARGB_8888 bitmap of the given size. The view
     * is not measured or laid out here, and anything outside width by height is clipped. Returns
     * null unless both dimensions are positive.
     */
    fun createBitmapByView(view: View, width: Int, height: Int): Bitmap? {
        if (width > 0 && height > 0) {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return bitmap
        }
        return null
    }

    /**
     * Packs the decoded width, height and MIME type together with the file's MD5 into a
     * CosBitmapInfo. Locale.ENGLISH keeps the lower-casing independent of the device locale, and a
     * missing MIME type becomes an empty string.
     */
    fun File.decodeCosPicInfo(): CosBitmapInfo {
        val options = FileUtils.decodeBitmapOptions(this)
        val width = options.outWidth
        val height = options.outHeight
        val mimeType = options.outMimeType?.lowercase(Locale.ENGLISH) ?: ""
        val md5 = FileUtils.calMd5(this)
        return CosBitmapInfo(width, height, mimeType, md5)
    }

    /** Call form of [decodeCosPicInfo] used by the uploader: `BitmapUtils.decodeCosPicInfo(uri, context)`. */
    @JvmName("decodeCosPicInfoOf")
    fun decodeCosPicInfo(uri: Uri, context: Context): CosBitmapInfo = uri.decodeCosPicInfo(context)

    /**
     * Same as the File version, but decode options and MD5 are read from the Uri through context.
     */
    fun Uri.decodeCosPicInfo(context: Context): CosBitmapInfo {
        val options = FileUtils.decodeBitmapOptions(this, context)
        val width = options.outWidth
        val height = options.outHeight
        val mimeType = options.outMimeType?.lowercase(Locale.ENGLISH) ?: ""
        val md5 = FileUtils.calMd5(this, context)
        return CosBitmapInfo(width, height, mimeType, md5)
    }

    /**
     * Detects a GIF by the MIME type in the decode options rather than by the file name.
     */
    fun File.isGif(): Boolean {
        return FileUtils.isGifMimeType(FileUtils.decodeBitmapOptions(this).outMimeType)
    }

    fun Uri.isGif(context: Context): Boolean {
        return FileUtils.isGifMimeType(FileUtils.decodeBitmapOptions(this, context).outMimeType)
    }

    /**
     * Sizes a feed image inside a container width pixels wide. Tall or square images get half the
     * width minus the border, wide ones two thirds; height follows the image ratio, capped at 16:9
     * for tall images and floored at 9:16 for wide ones. Example: width 900 and border 12 give 444
     * and 596. A 1:2 tall image (ratio 2, capped to 1.78) becomes 444x789, and a 4:1 wide image
     * (ratio 0.25, raised to 0.5625) becomes 596x335.
     */
    fun getFeedBitmapBound(width: Int, imageWidth: Int, imageHeight: Int): Rect {
        val borderWidth = ModuleContext.app.context.resources
                .getDimensionPixelSize(R.dimen.community_add_image_border_width)
        val longPicWidth = (width - borderWidth) / 2
        val widePicWidth = (width * 2 - borderWidth) / 3
        val rect = Rect()
        val ratio = imageHeight.toFloat() / imageWidth
        if (ratio >= 1) {
            rect.right = longPicWidth
            rect.bottom = (longPicWidth * min(ratio.toDouble(), MIN_LONG_PIC_RATIO)).toInt()
        } else {
            rect.right = widePicWidth
            rect.bottom = (widePicWidth * max(ratio.toDouble(), MIN_WIDE_PIC_RATIO)).toInt()
        }
        return rect
    }

    // A picture is long when its height/width ratio exceeds 1.5 times the screen's.
    fun Bitmap.isLongPic(): Boolean {
        // Example: a 1080x2400 screen has ratio 2.22, so a bitmap counts as long above about 3.33,
        // for instance 1000 wide and more than 3333 tall. When the metrics report a zero side,
        // 16:9 is used instead, giving a threshold of about 2.67. A bitmap with a zero side never
        // counts as long.
        val displayMetrics = ModuleContext.app.context.resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels
        val screenWidth = displayMetrics.widthPixels
        val screenRatio = if (screenHeight > 0 && screenWidth > 0) {
            screenHeight.toDouble() / screenWidth
        } else {
            MIN_LONG_PIC_RATIO
        }
        return width != 0 && height != 0 && height.toDouble() / width > screenRatio * 1.5
    }

}
