// Stand-in for the performance monitor's LagParam (the maker's SDK, not served): when a message counts as slow
// (threshold, ms) and how its stacks are sampled.
package com.tencent.rmonitor.looper.provider

class LagParam {
    @JvmField var eventSampleRatio: Float = 1f
    @JvmField var threshold: Long = 200L
    @JvmField var collectStackIntervalInMs: Long = 52L
    @JvmField var maxCollectStackDurationInMs: Long = 10_000L

    fun copyFrom(other: LagParam?) {
        if (other == null) return
        eventSampleRatio = other.eventSampleRatio
        threshold = other.threshold
        collectStackIntervalInMs = other.collectStackIntervalInMs
        maxCollectStackDurationInMs = other.maxCollectStackDurationInMs
    }
}
