/*
 * Animates the mark by redrawing on a timer rather than with an animator. start() records
 * startTime and schedules nextFrame through the drawable's callback. nextFrame invalidates and
 * reschedules itself for as long as the running flag stays set, and draw() derives every bar's
 * height from the time elapsed since start. stop() clears the flag and unschedules the pending
 * frame, so draw() falls back to the fixed resting heights; colour, alpha and filter changes each
 * trigger their own redraw.
 */
package com.tencent.calvaza.tts.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

/**
 * The "now playing" mark: four rounded vertical bars that rise and fall in turn while running,
 * and rest at staggered heights when stopped. Its natural size is 16 x 16 dp; it redraws itself
 * every [FRAME_MS] ms while running.
 */
class TTSSoundWaveDrawable(context: Context) : Drawable(), Animatable {
    private val density = context.resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
    private val bar = RectF()
    private var running = false
    private var startTime = 0L

    /**
     * It only continues the loop while running, so a frame that comes due after stop() does
     * nothing and ends the chain.
     */
    private val nextFrame = Runnable {
        if (running) {
            invalidateSelf()
            scheduleNext()
        }
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        if (b.isEmpty) return
        // The width is split into units: each bar is two units wide with one-unit gaps between
        // bars, so 4 * 2 + 3 = 11 units; a 44 px wide bounds gives gaps of 4 px and bars of 8 px.
        val gap = b.width() / (BARS * 2f + (BARS - 1))
        val barWidth = gap * 2f
        val elapsed = if (running) SystemClock.uptimeMillis() - startTime else 0L
        for (i in 0 until BARS) {
            val level = if (running) {
                // each bar follows the same wave, a quarter period after its left neighbour
                val phase = ((elapsed + i * PERIOD_MS / BARS) % PERIOD_MS).toFloat() / PERIOD_MS
                // A triangle wave between 0.25 and 1: phase 0 gives 0.25, phase 0.5 peaks at 1,
                // and phase 1 is back at 0.25; at elapsed 0, bar 1 has phase 200 / 800 = 0.25 and
                // level 0.625.
                0.25f + 0.75f * (if (phase < 0.5f) phase * 2f else (1f - phase) * 2f)
            } else {
                REST_LEVELS[i]
            }
            val left = b.left + i * (barWidth + gap)
            val height = b.height() * level
            bar.set(left, b.bottom - height, left + barWidth, b.bottom.toFloat())
            // A corner radius of half the bar width fully rounds both ends.
            canvas.drawRoundRect(bar, barWidth / 2f, barWidth / 2f, paint)
        }
    }

    private fun scheduleNext() {
        scheduleSelf(nextFrame, SystemClock.uptimeMillis() + FRAME_MS)
    }

    override fun start() {
        if (running) return
        running = true
        startTime = SystemClock.uptimeMillis()
        invalidateSelf()
        scheduleNext()
    }

    override fun stop() {
        // Stopping an idle drawable still redraws it, so it shows the resting heights.
        if (!running) {
            invalidateSelf()
            return
        }
        running = false
        unscheduleSelf(nextFrame)
        invalidateSelf()
    }

    override fun isRunning(): Boolean = running

    override fun getIntrinsicWidth(): Int = (16 * density).toInt()

    override fun getIntrinsicHeight(): Int = (16 * density).toInt()

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        private const val BARS = 4
        private const val PERIOD_MS = 800L
        private const val FRAME_MS = 100L
        private val REST_LEVELS = floatArrayOf(0.5f, 0.9f, 0.35f, 0.7f)
    }
}
