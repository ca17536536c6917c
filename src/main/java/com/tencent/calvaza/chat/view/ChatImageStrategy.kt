package com.tencent.calvaza.chat.view

import com.tencent.calvaza.util.UIUtil

object ChatImageStrategy {
  private val MAX_IMAGE_WIDTH = UIUtil.dpToPx(219)
  private val MAX_IMAGE_HEIGHT = (MAX_IMAGE_WIDTH * 9f / 16f).toInt()
  private val MIN_IMAGE_WIDTH = UIUtil.dpToPx(75)
  private val MIN_IMAGE_HEIGHT = UIUtil.dpToPx(55)

  /**
   * Rule:
   * The max width is 219 dp;
   * The max height is 219*9/16 dp;
   * The min width is 75 dp;
   * The min height is 55 dp;
   *
   * When width/height <= the max width/height ratio,
   * scale down so that the height <= the max height.
   *
   * Otherwise,
   * scale down so that the width <= the max width.
   */
  fun calculateImageViewSize(imageWidth: Int, imageHeight: Int): IntArray =
    calculateImageViewSize(imageWidth.toFloat(), imageHeight.toFloat())

  fun calculateImageViewSize(imageWidth: Float, imageHeight: Float): IntArray {
    val result = IntArray(2)
    // If either side is zero, the result is 0x0, which also avoids dividing by zero.
    if (imageWidth * imageHeight == 0f) {
      result[0] = 0
      result[1] = 0
    } else {
      val max_width = MAX_IMAGE_WIDTH
      val max_height = MAX_IMAGE_HEIGHT
      // For a 400x400 image the ratio is 1, below about 1.78 (219:123), so it scales to about
      // 123x123. The scale never exceeds 1.
      val scale = if (imageWidth / imageHeight <= max_width.toFloat() / max_height)
        Math.min(1f, max_height / imageHeight)
      else
        Math.min(1f, max_width / imageWidth)
      // The minimums are applied after scaling, so very thin images lose their aspect ratio.
      result[0] = Math.max(imageWidth * scale, MIN_IMAGE_WIDTH.toFloat()).toInt()
      result[1] = Math.max(imageHeight * scale, MIN_IMAGE_HEIGHT.toFloat()).toInt()
    }
    return result
  }
}
