/*
 * Draws a horizontal wavy line by repeating one drawable across the view's width, centered
 * vertically. The drawable is loaded once per view. onMeasure shrinks wrap-content sizes down to
 * the drawable's intrinsic size, and setColor tints that same drawable and redraws it.
 */
package com.tencent.calvaza.review.sharepicture

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.util.UIUtil

class WaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                    defStyleAttr: Int= 0) : View(context, attrs, defStyleAttr) {
    /**
     * If this is null, onDraw draws nothing and an AT_MOST measure falls back to size 0.
     */
    private val mWaveDrawable = ContextCompat.getDrawable(context, R.drawable.share_picture_wavy_line)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mWaveDrawable?.let {
            val width = it.intrinsicWidth
            val height = it.intrinsicHeight
            // Integer centering: a 30 px tall view with a 10 px drawable gives top 10. A drawable
            // taller than the view gives a negative top, clipped evenly.
            val top = (this@WaveView.height - height) / 2
            var left = 0
            // This guard stops an endless loop, because a zero or negative intrinsic width (for
            // example -1 for a drawable with no intrinsic size) would never advance left.
            if (width > 0) {
                // Tile the wave drawable horizontally across the view, centered vertically
                while (left < this@WaveView.width) {
                    // With a 25 px view and a 10 px tile, tiles start at 0, 10 and 20. The last
                    // one reaches 30, past the right edge.
                    it.setBounds(left, top, left + width, top + height)
                    it.draw(canvas)
                    left += width
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        val widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec)
        // In AT_MOST mode, the spec is capped at the drawable width. With an intrinsic width of 40
        // and a limit of 100, the view measures 40. With a limit of 0, the intrinsic 40 is used as
        // is.
        if (widthSpecMode == View.MeasureSpec.AT_MOST) {
            val width = mWaveDrawable?.intrinsicWidth ?: 0
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    if (widthSpecSize > 0) Math.min(width, widthSpecSize)
                    else width, View.MeasureSpec.AT_MOST)
        }
        if (heightSpecMode == View.MeasureSpec.AT_MOST) {
            val height = mWaveDrawable?.intrinsicHeight ?: 0
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    if (heightSpecSize > 0) Math.min(height, heightSpecSize)
                    else height, View.MeasureSpec.AT_MOST)
        }
        // The mode stays AT_MOST, and View's default measuring then takes the rewritten spec size
        // as the final size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setColor(color: Int) {
        UIUtil.DrawableTools.setDrawableTintColor(mWaveDrawable, color)
        // Tinting changes only the drawable, so invalidate is needed for the new color to appear
        // on screen.
        invalidate()
    }
}
