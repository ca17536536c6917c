/*
 * Places a time label above a seek bar so that it follows the playhead. Each render call passes
 * the position and duration to the parent view. It then picks the thumb width from the formatted
 * duration and sets translationX to move the view along the screen. onMeasure uses the width that
 * updateThumbWith stores, so the two are tied through thumbWith.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.view.View
import androidx.core.content.a
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.ui.R

class BookLectureThumbView(context: Context) : WRSeekThumbView(context) {

    /**
     * Mutable, unlike the other two sizes: updateThumbWith switches it between the 95 and 108
     * values, and onMeasure applies it as the exact width.
     */
    private var thumbWith = h.b(context, 95)
    private val horPadding = h.b(context, 54)
    private val seekBarThumbWidth = h.b(context, 76)

    val screenWidth by lazy {
        e_2.e(context)
    }

    fun getHorPadding() = horPadding

    fun getSeekBarThumbWidth() = seekBarThumbWidth

    init {
        setBackgroundResource(R.color.config_color_75_pure_black)
        textView.textSize = 12f
        h.b(textView, a.a(context, com.tencent.calvaza.aidl.R.color.config_color_white))
    }

    private fun setThumbWith(width: Int) {
        // Only a real change triggers postInvalidate, so repeated render calls with the same
        // duration do no extra work.
        if (thumbWith != width) {
            thumbWith = width
            postInvalidate()
        }
    }

    private fun updateThumbWith(audioLength: Int) {
        val length = AudioUIHelper.formatAudioLength2(audioLength.toLong()).length
        if (length > 5) {
            // Longer time text needs a wider thumb
            setThumbWith(h.b(context, 108))
        } else {
            setThumbWith(h.b(context, 95))
        }
    }

    /**
     * Ignores the parent's specs: the width is always thumbWith and the height is always
     * h.b(context, 32), both EXACTLY.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(
                        thumbWith,
                        View.MeasureSpec.EXACTLY
                ),
                View.MeasureSpec.makeMeasureSpec(
                        h.b(context, 32),
                        View.MeasureSpec.EXACTLY)
        )
    }

    override fun render(position: Int, duration: Int) {
        super.render(position, duration)
        updateThumbWith(duration)

        val per = screenWidth
        // Maps position/duration onto the span between the paddings, less the seek-bar thumb, then
        // shifts from center to left-based. For example, with per=1000, horPadding=50 and
        // thumb=80, the span is 820. At the start the value is 50+40-500=-410, halfway it is 0 and
        // at the end it is 410.
        translationX =
                (position.toFloat() / duration) * (per - horPadding * 2 - getSeekBarThumbWidth()) + horPadding + getSeekBarThumbWidth() / 2 - per / 2
    }
}
