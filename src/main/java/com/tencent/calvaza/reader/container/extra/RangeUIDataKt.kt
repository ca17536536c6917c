/*
 * Merges a list of ranges that are connected or touching into their union, working in one pass.
 */
@file:JvmName("RangeUIDataKt")

package com.tencent.calvaza.reader.container.extra

fun List<RangeUIData>.toUnion(): List<RangeUIData> {
    val unionRanges: MutableList<RangeUIData> = mutableListOf()
    if (isEmpty()) {
        return unionRanges
    }
    var currentRange = first()
    // Only neighbours in the list are compared, so the input must be sorted by startPos. For
    // example, [0,3],[3,5],[7,8] becomes [0,5],[7,8].
    forEach {
        if (it.isConnected(currentRange)) {
            currentRange = currentRange.span(it)
        } else {
            unionRanges.add(currentRange)
            currentRange = it
        }
    }
    if (!unionRanges.contains(currentRange)) {
        unionRanges.add(currentRange)
    }
    return unionRanges
}
