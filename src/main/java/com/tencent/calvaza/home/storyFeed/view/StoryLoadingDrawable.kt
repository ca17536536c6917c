/*
 * Draws a loading spinner by rotating one icon about the canvas centre. It turns a full circle for
 * each 0–1 progress value that WRAnimateDrawable passes to onDrawProgress, with one loop lasting
 * 500 ms. Alpha and colour filter calls are ignored.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import androidx.core.content.a

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.WRAnimateDrawable

class StoryLoadingDrawable(context: Context) : WRAnimateDrawable() {
    private
    val drawable: Drawable? = a.c(context, R.drawable.icon_story_play_loading)

    override fun getDuration() = 500L

    /**
     * Reports -1, meaning no intrinsic size, when the icon resource could not be loaded.
     */
    override fun getIntrinsicHeight() = drawable?.intrinsicHeight ?: -1

    override fun getIntrinsicWidth() = drawable?.intrinsicWidth ?: -1

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun setAlpha(alpha: Int) { }

    override fun setColorFilter(colorFilter: ColorFilter?) { }

    override fun onDrawProgress(canvas: Canvas, progress: Float) {
        drawable?.let { drawable ->
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            canvas.save()
            // Progress maps linearly to degrees, e.g. 0.25 gives 90.
            val angel = 360 * progress
            canvas.rotate(angel, canvas.width / 2f, canvas.height / 2f)
            drawable.draw(canvas)
            // Restoring undoes the rotation, so it does not carry into other drawing on the same
            // canvas.
            canvas.restore()
        }
    }

    override fun onOneLoopFinish() { }
}
