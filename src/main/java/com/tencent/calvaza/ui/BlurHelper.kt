/*
 * Downscales bitmaps and blurs them with RenderScript's intrinsic blur. prepareAllocate divides
 * each side by a BlurInfo's scale factor and rounds it up to a multiple of 16. It stores the
 * rounding correction in the BlurInfo, so callers can scale the small bitmap back up through
 * scaleFactorX and scaleFactorY. doBlur blurs a bitmap in place and keeps one output Allocation
 * while the bitmap size stays the same. Every instance call uses the same RenderScript context, so
 * destroy must come last; the companion functions create, use and destroy one instance per call.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

class BlurHelper(context: Context) {
    private val ROUNDING_VALUE = 16

    /**
     * The output buffer is shared across doBlur calls; lastBitmapWidth and lastBitmapHeight record
     * its size, and -1 means no buffer exists yet.
     */
    private var outAllocation: Allocation? = null
    private val renderScript: RenderScript = RenderScript.create(context)
    private val blurScript: ScriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))

    private var lastBitmapWidth: Int = -1
    private var lastBitmapHeight: Int = -1

    class BlurInfo(val scaleFactor: Float = 8f) {
        var targetBmWidth: Int = -1
        var targetBmHeight: Int = -1

        /**
         * These hold unrounded size divided by rounded size, so they are at most 1; for example a
         * width of 1080 at factor 8 gives 135, rounded to 144, so the factor is 0.9375 and
         * scaleFactorX is 7.5.
         */
        var roundingWidthScaleFactor = 1f
        var roundingHeightScaleFactor = 1f

        /**
         * The Bitmap overload of allocateBitmap stores the source here; the size overload stores
         * the new small bitmap.
         */
        var internalBitmap: Bitmap? = null

        fun scaleFactorX(): Float {
            return scaleFactor * roundingWidthScaleFactor
        }

        fun scaleFactorY(): Float {
            return scaleFactor * roundingHeightScaleFactor
        }
    }

    private fun canReuseAllocation(bitmap: Bitmap): Boolean {
        return (outAllocation != null && bitmap.height == lastBitmapHeight && bitmap.width == lastBitmapWidth)
    }

    fun blur48(bitmap: Bitmap, radius: Float): Bitmap {
        val bmWidth = bitmap.width
        val bmHeight = bitmap.height
        // Scale the shorter side down to 48px when both sides are larger than that
        val sampling = if (bmWidth > 48 && bmHeight > 48) (if (bmWidth >= bmHeight) bmHeight.toFloat() else bmWidth.toFloat()) / 48 else 1f
        // For 1920x1080, sampling is 1080/48 = 22.5, which gives a target of 86 rounded up to 96
        // by 48 pixels.
        val blurInfo = BlurInfo(sampling)
        return doBlur(allocateBitmap(bitmap, blurInfo), radius)
    }

    fun blurDefault(bitmap: Bitmap, radius: Float): Bitmap {
        val blurInfo = BlurInfo()
        return doBlur(allocateBitmap(bitmap, blurInfo), radius)
    }

    fun destroy() {
        blurScript.destroy()
        renderScript.destroy()
        outAllocation?.destroy()
    }

    /**
     * Blurs in place: the result is copied back into the given bitmap, which is returned; the
     * input Allocation is made and destroyed on each call.
     */
    fun doBlur(bitmap: Bitmap, radius: Float): Bitmap {
        val startTs = System.currentTimeMillis()

        val tmpIn = Allocation.createFromBitmap(renderScript, bitmap)

        if (!canReuseAllocation(bitmap)) {
            outAllocation?.destroy()
            // Typed from the input Allocation, so the output matches its size and element.
            outAllocation = Allocation.createTyped(renderScript, tmpIn.type)

            lastBitmapWidth = bitmap.width
            lastBitmapHeight = bitmap.height
        }

        // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
        blurScript.setRadius(radius)

        blurScript.setInput(tmpIn)
        blurScript.forEach(outAllocation)
        outAllocation?.copyTo(bitmap)
        tmpIn.destroy()

        val endTs = System.currentTimeMillis()
        return bitmap
    }

    fun allocateBitmap(bitmap: Bitmap, blurInfo: BlurInfo): Bitmap {
        prepareAllocate(bitmap.width, bitmap.height, blurInfo)

        // With filter off, the bitmap is shrunk without smoothing; the small copy, not the source,
        // is what the caller blurs.
        val bbm = Bitmap.createScaledBitmap(bitmap, blurInfo.targetBmWidth, blurInfo.targetBmHeight, false)
        blurInfo.internalBitmap = bitmap

        return bbm
    }

    fun allocateBitmap(width: Int, height: Int, blurInfo: BlurInfo): Bitmap {
        prepareAllocate(width, height, blurInfo)

        val bbm = Bitmap.createBitmap(blurInfo.targetBmWidth, blurInfo.targetBmHeight, Bitmap.Config.ARGB_8888)
        blurInfo.internalBitmap = bbm

        return bbm
    }

    private fun prepareAllocate(width: Int, height: Int, blurInfo: BlurInfo) {
        val dynamicInScaledWidth = downScaleSize(width.toFloat(), blurInfo.scaleFactor)
        val dynamicInScaledHeight = downScaleSize(height.toFloat(), blurInfo.scaleFactor)

        blurInfo.targetBmWidth = roundSize(dynamicInScaledWidth)
        blurInfo.targetBmHeight = roundSize(dynamicInScaledHeight)

        blurInfo.roundingHeightScaleFactor = dynamicInScaledHeight.toFloat() / blurInfo.targetBmHeight
        blurInfo.roundingWidthScaleFactor = dynamicInScaledWidth.toFloat() / blurInfo.targetBmWidth
    }

    fun downScaleSize(value: Float, scaleFactor: Float): Int {
        // Rounding up keeps any positive side at least 1, for example 5/8 gives 1.
        return Math.ceil((value / scaleFactor).toDouble()).toInt()
    }

    fun isZeroSized(width: Int, height: Int, blurInfo: BlurInfo): Boolean {
        // Because downScaleSize rounds up, this is true only when a side is zero or smaller.
        return downScaleSize(width.toFloat(), blurInfo.scaleFactor) == 0 || downScaleSize(height.toFloat(),
                blurInfo.scaleFactor) == 0
    }

    // Rounds up to the next multiple of ROUNDING_VALUE
    fun roundSize(dimen: Int): Int {
        // For 135, 135 % 16 = 7, so the result is 128 + 16 = 144; 144 stays unchanged.
        var result = dimen

        if (dimen % ROUNDING_VALUE != 0) {
            result -= (dimen % ROUNDING_VALUE)
            result += ROUNDING_VALUE
        }

        return result
    }

    companion object {
        /**
         * The returned bitmap stays usable after destroy because doBlur has already copied the
         * pixels into it.
         */
        fun blur48(context: Context, inBitmap: Bitmap, blurRadius: Float): Bitmap {
            val blurHelper = BlurHelper(context)
            val bitmap = blurHelper.blur48(inBitmap, blurRadius)
            blurHelper.destroy()
            return bitmap
        }

        fun blurDefault(context: Context, inBitmap: Bitmap, blurRadius: Float): Bitmap {
            val blurHelper = BlurHelper(context)
            val bitmap = blurHelper.blurDefault(inBitmap, blurRadius)
            blurHelper.destroy()
            return bitmap
        }
    }
}
