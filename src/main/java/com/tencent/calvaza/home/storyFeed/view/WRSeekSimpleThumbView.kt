package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.core.content.ContextCompat

/**
 * Thumb of [WRSimpleSeekBar]: a solid black dot with no text, drawn larger while pressed.
 */
open class WRSeekSimpleThumbView(context: Context) : View(context), WRSeekBar.IThumbView {

    companion object {
        const val NORMAL_SIZE_DP = 10
        private const val PRESSED_SCALE = 1.4f
    }

    private val paint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        color = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
    }

    private var pressedState = false

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = minOf(width, height) / 2f
        val drawRadius = if (pressedState) radius else radius / PRESSED_SCALE
        canvas.drawCircle(width / 2f, height / 2f, drawRadius, paint)
    }

    override fun render(progress: Int, tickCount: Int) {
        // The dot shows no text; only its place on the bar (set by the seek bar) tells the
        // progress, which is kept for accessibility.
        contentDescription = "$progress/$tickCount"
    }

    override fun onPress(pressed: Boolean) {
        if (pressedState != pressed) {
            pressedState = pressed
            invalidate()
        }
    }
}
