/*
 * Maps integer codes to transition kinds: 1, 2 and 3 pick the slide variants, and any other value,
 * including 0 or negatives, falls back to Scale.
 */
package com.tencent.calvaza.fragment.base

enum class TransitionType {
    Scale, SlideLeft, SlideRight, SlideUp;

    companion object {
        @JvmStatic
        fun from(value: Int) = when (value) {
            1 -> SlideLeft
            2 -> SlideRight
            3 -> SlideUp
            else -> Scale
        }
    }
}
