/*
 * Tracks the vertical direction of a pointer across one gesture and corrects a fling velocity
 * whose sign disagrees with it. Callers call down first, update on each move and up at the end.
 * continuousUpCount grows positive for upward steps, where y decreases, and negative for downward
 * ones. checkCount counts steps that move against the current streak. fixVelocity then reads the
 * streak.
 */
package com.tencent.calvaza.compose

import androidx.compose.ui.geometry.Offset

class VelocityFixContext(
    var continuousUpCount: Int = 0,
    var checkCount: Int = 0,
    var lastPosition: Offset = Offset.Zero,
) {
    /**
     * Resets both counters so that each gesture starts with no direction.
     */
    fun down(current: Offset) {
        continuousUpCount = 0
        checkCount = 0
        lastPosition = current
    }

    fun update(current: Offset) {
        // A step against the current streak does not change the streak at once; it is only counted
        // in checkCount until more than three such steps have occurred.
        if (lastPosition.y > current.y) {
            if (continuousUpCount >= 0) {
                ++continuousUpCount
            } else {
                ++checkCount
                if (checkCount > 3) {
                    continuousUpCount = -checkCount
                    checkCount = 0
                }
            }
        } else if (lastPosition.y < current.y) {
            if (continuousUpCount <= 0) {
                --continuousUpCount
            } else {
                ++checkCount
                if (checkCount > 3) {
                    // After the fourth downward step against an upward streak, the streak is set
                    // back to 3 rather than changing sign.
                    continuousUpCount = 3
                    checkCount = 0
                }
            }
        } else {
            // A step with no vertical change extends whichever streak is active; a count of zero
            // stays zero.
            if (continuousUpCount > 0) {
                ++continuousUpCount
            } else if (continuousUpCount < 0) {
                --continuousUpCount
            }
        }
        lastPosition = current
    }

    fun up(current: Offset) {
        update(current)

        // Opposing steps still pending are added to the streak's size, so a count of 2 with a
        // checkCount of 1 becomes 3.
        if (checkCount > 0) {
            if (continuousUpCount > 0) {
                continuousUpCount += checkCount
            } else if (continuousUpCount < 0) {
                continuousUpCount -= checkCount
            }
        }
    }

    /**
     * For example, a count of 5 with an origin of 800 gives -800, a count of -4 with an origin of
     * 0 gives 100, and a count of 2 leaves any origin unchanged.
     */
    fun fixVelocity(origin: Float): Float {
        return when {
            (continuousUpCount <= -3 && origin < 0) ||
                (continuousUpCount >= 3 && origin > 0) -> -origin
            origin == 0f -> {
                when {
                    continuousUpCount >= 3 -> {
                        -100f
                    }
                    continuousUpCount <= -3 -> {
                        100f
                    }
                    else -> {
                        0f
                    }
                }
            }
            else -> {
                origin
            }
        }
    }
}
