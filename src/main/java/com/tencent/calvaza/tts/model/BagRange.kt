/*
 * Mutable range record with start, end, split level and last-of-level flag.
 */
package com.tencent.calvaza.tts.model

data class BagRange(
    var start: Int,
    var end: Int,
    var splitLevel: Int,
    var isLevelLast: Boolean = true,
){
    fun clone(): BagRange = BagRange(start, end, splitLevel, isLevelLast)
}
