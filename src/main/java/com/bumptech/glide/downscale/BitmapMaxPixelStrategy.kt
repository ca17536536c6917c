/*
 * Caps the pixel count. When width times height exceeds bitmapMaxPixel(), it returns the square
 * root of limit over area, so the scaled area is about the limit.
 */
package com.bumptech.glide.downscale

import com.tencent.calvaza.imgloader.ImgLoaderModule

import kotlin.math.sqrt

object BitmapMaxPixelStrategy : WRDownsampleStrategy {

  override fun getScaleFactor(width: Int, height: Int, requestedWidth: Int, requestedHeight: Int): Float {

    val maxPixel = ImgLoaderModule.bitmapMaxPixel()
    val pixel = width.times(height)

    return when {
      pixel > maxPixel -> sqrt(maxPixel.toFloat() / pixel)
      else -> 1f
    }
  }
}
