/*
 * Reads playback speed bounds and step from Features string values, falling back to defaults when
 * parsing fails, and converts between speeds and step indexes; with the defaults, 0.8 maps to
 * index 6 and back.
 */
package com.tencent.calvaza.ds.view

import com.tencent.calvaza.ds.PLAY_SPEED_GAP
import com.tencent.calvaza.ds.PLAY_SPEED_MAX
import com.tencent.calvaza.ds.PLAY_SPEED_MINI
import moai.feature.Features
import kotlin.math.roundToInt

object PlaySpeed {
    private var cacheTTSSpeedProxy: Map<String, Float>? = null

    /**
     * Only NumberFormatException is caught, so any other failure from Features propagates.
     */
    val SPEED_MINI: Float = try {
        Features.get<String>(PLAY_SPEED_MINI::class.java).toFloat()
    } catch (e: NumberFormatException) {
        0.5f
    }

    val SPEED_MAX: Float = try {
        Features.get<String>(PLAY_SPEED_MAX::class.java).toFloat()
    } catch (e: NumberFormatException) {
        3f
    }

    val SPEED_GAP: Float = try {
        Features.get<String>(PLAY_SPEED_GAP::class.java).toFloat()
    } catch (e: NumberFormatException) {
        0.1f
    }

    /**
     * Uses the default locale, so the decimal separator can be a comma.
     */
    fun formatSpeed(speed: Float): String {
        return String.format("%.1f", speed)
    }

    // Speeds up to 1.0 use half-gap steps starting at SPEED_MINI; above that, whole gaps from zero.
    fun getIndex(speed: Float): Int {
        return if (speed <= 1.0f) {
            ((speed - SPEED_MINI) / SPEED_GAP * 2).roundToInt()
        } else {
            (speed / SPEED_GAP).roundToInt()
        }
    }

    fun getSpeed(index: Int): Float {
        return if (index <= 10) {
            // This is integer division, so with the defaults index 7 gives 3 * 0.1 + 0.5 = 0.8,
            // the same speed as index 6.
            index / 2 * SPEED_GAP + SPEED_MINI
        } else {
            index * SPEED_GAP
        }
    }

    val SPEED_COUNT: Int = ((SPEED_MAX - 0) / SPEED_GAP).toInt() + 1
}
