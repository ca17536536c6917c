package com.tencent.calvaza.opus

/**
 * The values the native opus decoder (see [OpusHelper]) takes, as types: the sample rates opus
 * supports, mono or stereo, and the frame size in samples per channel. [v] is the raw value handed
 * to the native side.
 */
object OpusConstants {

    class SampleRate private constructor(val v: Int) {
        override fun toString(): String = "SampleRate($v)"

        companion object {
            fun _8000() = SampleRate(8000)
            fun _12000() = SampleRate(12000)
            fun _16000() = SampleRate(16000)
            fun _24000() = SampleRate(24000)
            fun _48000() = SampleRate(48000)
        }
    }

    class Channels private constructor(val v: Int) {
        override fun toString(): String = "Channels($v)"

        companion object {
            fun mono() = Channels(1)
            fun stereo() = Channels(2)
        }
    }

    /** Samples per channel in one decoded frame. */
    class FrameSize private constructor(val v: Int) {
        override fun toString(): String = "FrameSize($v)"

        companion object {
            /** A frame of the given number of samples per channel; it must be positive. */
            fun fromValue(value: Int): FrameSize {
                require(value > 0) { "frame size must be positive: $value" }
                return FrameSize(value)
            }

            fun _120() = FrameSize(120)
            fun _160() = FrameSize(160)
            fun _240() = FrameSize(240)
            fun _320() = FrameSize(320)
            fun _480() = FrameSize(480)
            fun _960() = FrameSize(960)
            fun _1920() = FrameSize(1920)
            fun _2880() = FrameSize(2880)
        }
    }
}
