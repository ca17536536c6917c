/*
 * A dialog with a range bar whose tick indices map to speeds, in either a TTS range or a lecture
 * range. Moving the bar turns the tick index into a speed for the listener, and setSpeedData turns
 * a speed back into a tick for the thumb. Both use the companion's conversions with the current
 * isTTS, which starts true, so setIsTTS should come before setSpeedData.
 */
package com.tencent.calvaza.tts.view

import android.content.Context
import android.widget.FrameLayout

import androidx.core.content.a

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.reader.container.toolbar.BaseDialogView
import com.tencent.calvaza.ui.RangeBar
import com.tencent.calvaza.ui.WRRangeBarView

import java.math.BigDecimal

class BookLectureTTSSpeedDialogView(context: Context) : BaseDialogView(context) {
    private var isTTS = true
    private var mListener: TTSSettingListener?=null
    private var mSpeedRangeBar: RangeBar

    init {
        this.title = "语速设置"
        val container = FrameLayout(context).also {
            h.g(it, h.a(it.context, com.tencent.calvaza.ui.R.dimen.dialog_list_padding_top))
        }
        val rangeBarView = WRRangeBarView(context, "慢", "快", 7).also {
            h.d(it, h.a(it.context, com.tencent.calvaza.ui.R.dimen.dialog_content_padding_horizontal))
            it.onlyShowTopDivider(it.paddingLeft, it.paddingRight, h.a(it.context, com.tencent.calvaza.aidl.R.dimen.list_divider_height), a.a(context, com.tencent.calvaza.aidl.R.color.divider))
            it.layoutParams = FrameLayout.LayoutParams(-1, h.a(it.context, com.tencent.calvaza.ui.R.dimen.dialog_list_item_height))
            // The callback value is treated as a tick index and converted with the mode in effect
            // at the time of the move.
            it.onRangeBarChange = {
                changeTickIndexToSpeed(it, isTTS).also {
                    mListener?.onSelectSpeed(it)
                }
            }
            container.addView(it)
        }
        mSpeedRangeBar = rangeBarView.rangeBar
        this.contentView = container
    }

    fun setListener(listener: TTSSettingListener) {
        mListener = listener
    }

    fun setIsTTS(isTTS: Boolean, update: Boolean) {
        this.isTTS = isTTS
        // This sets the bar to TICK_COUNT ticks, so its indices run from 0 to 4, the range the
        // conversions assume.
        mSpeedRangeBar.tickCount = TICK_COUNT
    }

    fun setSpeedData(SPEED: Float) {
        mSpeedRangeBar.setThumbIndices(0, changeSpeedToTickIndex(SPEED, isTTS))
    }
    interface TTSSettingListener {
        fun onSelectSpeed(speed: Float)
    }
    companion object {
        const val TICK_COUNT = 5
        /**
         * TTS ticks span 40 to 80, 10 apart, and the top tick reports 90. Lecture ticks span 0.7
         * to 1.9, 0.3 apart, and the top tick reports 2.
         */
        const val SPEED_SLOWEST = 40f
        const val SPEED_NORMAL = 50f
        const val SPEED_FASTEST = 90f
        const val SPEED_FASTEST_FATE = 80f
        const val LECTURE_SPEED_SLOWEST = 0.7f
        const val LECTURE_SPEED_FASTEST = 2f
        const val LECTURE_SPEED_FASTEST_FATE = 1.9f
        fun changeSpeedToTickIndex(SPEED:Float,isTTS:Boolean): Int {
            val minSpeed = if (isTTS) SPEED_SLOWEST else LECTURE_SPEED_SLOWEST
            val maxSpeed = if (isTTS) SPEED_FASTEST_FATE else LECTURE_SPEED_FASTEST_FATE
            // Example for TTS: 55 gives (55 - 40) / 10 = 1.5, which rounds to 1.50, and toInt
            // truncates that to tick 1. Any value at or above 80, including 90, is tick 4.
            // Rounding to two places first turns a float quotient just under a whole number into
            // that number.
            return if (SPEED <= minSpeed) 0 else if (SPEED >= maxSpeed) TICK_COUNT-1 else BigDecimal(((SPEED - minSpeed) / ((maxSpeed - minSpeed) / (TICK_COUNT-1))).toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toInt()
        }
        /** The same for a speed held as an Int (the TTS speed setting is a whole number). */
        fun changeSpeedToTickIndex(speed: Int, isTTS: Boolean): Int = changeSpeedToTickIndex(speed.toFloat(), isTTS)
        fun changeTickIndexToSpeed(index: Int,isTTS:Boolean): Float {
            val minSpeed = if (isTTS) SPEED_SLOWEST else LECTURE_SPEED_SLOWEST
            val maxSpeed = if (isTTS) SPEED_FASTEST_FATE else LECTURE_SPEED_FASTEST_FATE
            // Example: TTS tick 2 gives 40 + 10 * 2 = 60, and lecture tick 1 gives 0.7 + 0.3,
            // which rounds to 1.0. Tick 4 skips the arithmetic and takes maxSpeed.
            val result = if (index == TICK_COUNT - 1) maxSpeed else BigDecimal((minSpeed + (maxSpeed - minSpeed) / (TICK_COUNT-1) * index).toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toFloat()
            // This maps the top tick's 80 or 1.9 to 90 or 2. The two ranges don't overlap, so
            // neither constant can match in the other mode.
            return when (result) {
                LECTURE_SPEED_FASTEST_FATE -> {
                    LECTURE_SPEED_FASTEST
                }
                SPEED_FASTEST_FATE -> {
                    SPEED_FASTEST
                }
                else -> {
                    result
                }
            }
        }
    }

}
