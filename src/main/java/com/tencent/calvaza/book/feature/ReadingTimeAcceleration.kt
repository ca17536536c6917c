package com.tencent.calvaza.book.feature

import moai.feature.Feature

/**
 * Debug multiplier of the reading time that progress reports count (Accelerate1, Accelerate10,
 * Accelerate100): read with Features.of(ReadingTimeAcceleration::class.java).acceleration().
 */
interface ReadingTimeAcceleration : Feature {
    /** How many times the measured reading time is counted; 1 counts it as it is. */
    fun acceleration(): Int
}
