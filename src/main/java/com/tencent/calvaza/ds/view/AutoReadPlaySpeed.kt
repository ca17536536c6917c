/*
 * Maps auto-read speeds to slider indices and back, using a minimum, maximum and step read once
 * from Features when the object is initialized. Speeds up to 1.0 use half-steps, so two indices
 * share each value; faster speeds get one index per step.
 */
package com.tencent.calvaza.ds.view

import com.tencent.calvaza.ds.AUTO_READ_SPEED_MAX
import com.tencent.calvaza.ds.PLAY_SPEED_GAP
import com.tencent.calvaza.ds.PLAY_SPEED_MINI
import moai.feature.Features
import kotlin.math.roundToInt

/**
 * 自动阅读倍速：最小值、最大值与步长取自 Features 配置（解析失败时用默认值），并据此计算档位数[SPEED_COUNT]
 *
 */
object AutoReadPlaySpeed {
    private var cacheTTSSpeedProxy: Map<String, Float>? = null

    /**
     * Only NumberFormatException falls back to the default value.
     */
    val SPEED_MINI = try {
        Features.get<String>(PLAY_SPEED_MINI::class.java).toFloat()
    } catch (e: NumberFormatException) {
        0.5f
    }
    val SPEED_MAX = try {
        Features.get<String>(AUTO_READ_SPEED_MAX::class.java).toFloat()
    } catch (e: NumberFormatException) {
        3f
    }
    val SPEED_GAP = try {
        Features.get<String>(PLAY_SPEED_GAP::class.java).toFloat()
    } catch (e: NumberFormatException) {
        0.1f
    }

    /**
     * The count is measured from zero, not from SPEED_MINI; with the defaults, 3 / 0.1 + 1 = 31.
     */
    val SPEED_COUNT = ((SPEED_MAX - 0) / SPEED_GAP).toInt() + 1

    fun formatSpeed(speed: Float): String {
        // Uses the default locale, so the decimal separator can be a comma.
        return String.format("%.1f", speed)
    }

    fun getIndex(speed: Float): Int {
        // With the defaults, 0.5 gives 0, 1.0 gives 10 and 1.1 gives 11.
        return if (speed <= 1.0f) {
            ((speed - SPEED_MINI) / SPEED_GAP * 2).roundToInt()
        } else {
            (speed / SPEED_GAP).roundToInt()
        }
    }

    fun getSpeed(index: Int): Float {
        return if (index <= 10) {
            // Integer division pairs the indices: both 2 and 3 give 0.6, and 10 gives 1.0.
            SPEED_MINI + (index / 2) * SPEED_GAP
        } else {
            SPEED_GAP * index
        }
    }

}
