/*
 * A drawable that fills its whole bounds with one solid color, starting as the config blue. It
 * reports an intrinsic height of 2dp, so a host that sizes it by that height draws a 2dp bar.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.drawable.Drawable

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import com.tencent.weread.qr.R

import org.jetbrains.anko.dip

@StabilityInferred(parameters = 0)
class StoryDetailTabIndicator(val context: Context) : Drawable() {
    private val paint: Paint = Paint()

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = ContextCompat.getColor(context, R.color.config_color_blue)
    }

    override fun draw(canvas: Canvas) = canvas.drawRect(bounds, paint)

    /**
     * Alpha and color-filter requests are ignored; only setPaintColor changes what is drawn, and
     * the new color shows on the next draw.
     */
    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getIntrinsicHeight(): Int {
        return context.dip(2)
    }

    override fun getOpacity(): Int {
        return 255
    }

    fun setPaintColor(color: Int) {
        paint.color = color
    }
}
