package com.bumptech.glide.downscale

/**
 * 指定了一个规则
 * Compute the scale factors to be applied to a Bitmap of a given size and original dimensions
 * to resize the Bitmap to a particular size.
 */
interface WRDownsampleStrategy {
  /**
   * Called by [WRGlobalDownsampleStrategy], which combines these strategies into its result.
   */
  fun getScaleFactor(width: Int, height: Int, requestedWidth: Int, requestedHeight: Int): Float
}
