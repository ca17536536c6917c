/*
 * Maps playback speeds to slider ticks and back through one table. Each tick holds a lecture speed
 * multiplier and a TTS words-per-second rate, and isTTS picks which column a lookup compares.
 * Speed-to-tick lookups scan downward for the highest tick whose value does not exceed the speed,
 * falling back to tick 0. Tick-to-speed clamps the index into the table first.
 */
package com.tencent.calvaza.tts.view

import kotlin.ranges.coerceIn

class TTSSettingView {
    class SpeedDesc(
            /**
             * SpeedDesc 对象在播客里面的倍速
             *
             * */
            val lectureSpeed: Float,
            val ttsWordPerSecond: Int,
            val humanDesc: String,
            val angleForIcon: Float,
    )

    companion object {
        /**
         * Both lectureSpeed and ttsWordPerSecond must stay in ascending order, because the reverse
         * scans below return the first entry that is not above the speed.
         */
        val SPEED = arrayOf(
            SpeedDesc(0.5f, 34, "0.5", -30f),
            SpeedDesc(0.6f, 37, "0.6", -27.5f),
            SpeedDesc(0.7f, 40, "0.7", -25f),
            SpeedDesc(0.8f, 43, "0.8", -22.5f),
            SpeedDesc(0.9f, 46, "0.9", -20f),
            SpeedDesc(1.0f, 50, "1.0", -17.5f),
            SpeedDesc(1.1f, 53, "1.1", -15f),
            SpeedDesc(1.2f, 56, "1.2", -12.5f),
            SpeedDesc(1.3f, 60, "1.3", -10.0f),
            SpeedDesc(1.4f, 63, "1.4", -7.5f),
            SpeedDesc(1.5f, 66, "1.5", -5.0f),
            SpeedDesc(1.6f, 70, "1.6", -2.5f),
            SpeedDesc(1.7f, 73, "1.7", 0f),
            SpeedDesc(1.8f, 76, "1.8", 0f),
            SpeedDesc(1.9f, 78, "1.9", 2.5f),
            SpeedDesc(2.0f, 80, "2.0", 5.0f),
            SpeedDesc(2.1f, 83, "2.1", 7.5f),
            SpeedDesc(2.2f, 86, "2.2", 10.0f),
            SpeedDesc(2.3f, 90, "2.3", 12.5f),
            SpeedDesc(2.4f, 93, "2.4", 15.0f),
            SpeedDesc(2.5f, 96, "2.5", 17.5f),
            SpeedDesc(2.6f, 100, "2.6", 20.0f),
            SpeedDesc(2.7f, 103, "2.7", 22.5f),
            SpeedDesc(2.8f, 106, "2.8", 25.0f),
            SpeedDesc(2.9f, 108, "2.9", 27.5f),
            SpeedDesc(3.0f, 110, "3.0", 30.0f)
        )

        fun changeSpeedToTickIndex(
                speed: Float,
                isTTS: Boolean
        ): Int {
            // Scanning from the top gives a floor match: TTS speed 55 first passes 53 and returns
            // index 6, and lecture 1.25 returns index 7 (1.2).
            for (i in SPEED.size - 1 downTo 0) {
                if (isTTS) {
                    if (speed >= SPEED[i].ttsWordPerSecond) {
                        return i
                    }
                } else {
                    if (speed >= SPEED[i].lectureSpeed) {
                        return i
                    }
                }

            }
            // Reached for speeds below the first entry, such as TTS 20 or lecture 0.3, which map
            // to the slowest tick.
            return 0
        }

        /** The same for a speed held as an Int (the TTS speed settings are whole numbers). */
        fun changeSpeedToTickIndex(speed: Int, isTTS: Boolean): Int = changeSpeedToTickIndex(speed.toFloat(), isTTS)

        fun changeTickIndexToSpeed(
                tickIndex: Int,
                isTTS: Boolean
        ): Float {
            // Out-of-range ticks are clamped instead of throwing, so -1 gives the 0.5 entry and 99
            // the 3.0 entry.
            val finalIndex = tickIndex.coerceIn(0..(SPEED.size - 1))
            return if (isTTS) {
                SPEED[finalIndex].ttsWordPerSecond.toFloat()
            } else {
                SPEED[finalIndex].lectureSpeed
            }
        }

        /**
         * Uses the same floor lookup as changeSpeedToTickIndex but returns the entry itself; TTS
         * 79 returns the "1.9" entry, whose rate is 78.
         */
        fun geSpeedDescBySpeed(
                speed: Float,
                isTTS: Boolean
        ): SpeedDesc {
            for (i in SPEED.size - 1 downTo 0) {
                if (isTTS) {
                    if (speed >= SPEED[i].ttsWordPerSecond) {
                        return SPEED[i]
                    }
                } else {
                    if (speed >= SPEED[i].lectureSpeed) {
                        return SPEED[i]
                    }
                }
            }
            // Speeds below the table fall back to the slowest entry.
            return SPEED[0]
        }
    }
}
