/*
 * Spins the icon_lecture_loading drawable around the canvas center, one full turn per 500 ms loop.
 * The drawable is stretched to fill whatever canvas it is drawn on. When the resource yields no
 * drawable, both intrinsic sizes report -1 and nothing is painted.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.WRAnimateDrawable

class BookLectureLoadingDrawable(context: Context) : WRAnimateDrawable() {
    private val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.icon_lecture_loading)

    override fun getIntrinsicHeight(): Int {
        return drawable?.intrinsicHeight ?: -1
    }

    override fun getIntrinsicWidth(): Int {
        return drawable?.intrinsicWidth ?: -1
    }

    override fun onDrawProgress(canvas: Canvas, progress: Float) {
        drawable?.let {
            // Bounds are reset on every frame, so the icon follows the current canvas size.
            it.setBounds(0, 0, canvas.width, canvas.height)
            // Saving and restoring the canvas keeps the rotation from affecting anything drawn on
            // the canvas afterwards. For example, progress 0.25 rotates the icon by 90 degrees.
            canvas.save()
            canvas.rotate(360 * progress, canvas.width / 2.0f, canvas.height / 2.0f)
            it.draw(canvas)
            canvas.restore()
        }
    }

    override fun getOpacity(): Int {
        return -3
    }

    override fun onOneLoopFinish() {
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getDuration(): Long = 500L
}
