/*
 * Fits the image inside the screen by delegating to Glide's CENTER_INSIDE with the screen width
 * and height, ignoring the caller's requested size.
 */
package com.bumptech.glide.downscale

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.modulecontext.ModuleContext

object ShrinkToScreenSizeStrategy : WRDownsampleStrategy {

  override fun getScaleFactor(width: Int, height: Int, requestedWidth: Int, requestedHeight: Int): Float {
    val context = ModuleContext.app.context
    return DownsampleStrategy.CENTER_INSIDE.getScaleFactor(width, height, QMUIDisplayHelper.getScreenWidth(context), QMUIDisplayHelper.getScreenHeight(context))
  }
}
