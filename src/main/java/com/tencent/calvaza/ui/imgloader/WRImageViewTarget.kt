/*
 * An ImageView target that passes each loaded bitmap through a color matrix before showing it,
 * drawing into a fresh copy so the source bitmap is left unchanged; subclasses pick the matrix or
 * return null to show the bitmap as is.
 */
package com.tencent.calvaza.ui.imgloader

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.widget.ImageView
import com.tencent.moai.diamond.target.ImageViewTarget

open class WRImageViewTarget(imageView: ImageView) : ImageViewTarget(imageView) {
    protected open fun bitmapColorMatrix(): ColorMatrix? {
        val colorMatrix = ColorMatrix()
        // setScale below replaces the whole matrix, so the result sets red, green and blue to 0
        // and keeps alpha: every visible pixel turns black, transparent ones stay transparent.
        colorMatrix.setSaturation(0f)
        colorMatrix.setScale(0f, 0f, 0f, 1f)
        return colorMatrix
    }

    protected override fun renderBitmap(imageView: ImageView, bitmap: Bitmap) {
        val colorMatrix = bitmapColorMatrix()
        if (colorMatrix == null) {
            super.renderBitmap(imageView, bitmap)
            return
        }
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        // ARGB_8888 keeps the alpha channel the filter preserves.
        val bitmap1 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap1)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        super.renderBitmap(imageView, bitmap1)
    }

    companion object {
        fun highContrastColorMatrix(): ColorMatrix {
            val contrastColorMatrix = ColorMatrix()
            // 对比度参数
            val contrast = 3f
            // 亮度参数 == (1 - contrast) * 127.5
            val lum = (1 - contrast) * 127.5f
            val contrastAry = floatArrayOf(
                    contrast, 0f, 0f, 0f, lum,
                    0f, contrast, 0f, 0f, lum,
                    0f, 0f, contrast, 0f, lum,
                    0f, 0f, 0f, 1f, 0f)
            contrastColorMatrix.set(contrastAry)
            val colorMatrix = ColorMatrix()
            // 饱和度， 0是灰色
            val saturation = 0f
            colorMatrix.setSaturation(saturation)
            // postConcat applies the contrast after the grayscale step, so contrast stretches the
            // gray value.
            colorMatrix.postConcat(contrastColorMatrix)
            return colorMatrix
        }
    }
}
