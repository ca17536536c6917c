package com.tencent.calvaza.util

/**
 * Cuts the list into consecutive slices of [length] items (the last one may be shorter), in order:
 * [1..7].averageAssignFixLength(3) is [[1,2,3],[4,5,6],[7]]. An empty list gives no slice.
 */
fun <T> List<T>.averageAssignFixLength(length: Int): List<List<T>> {
    require(length > 0) { "length must be positive: $length" }
    return chunked(length)
}

/**
 * Like [averageAssignFixLength], but the first slice holds [firstLength] items (so the first batch
 * can be small and show quickly) and every later one [length]:
 * [1..8].segmentAssignFixLength(2, 3) is [[1,2],[3,4,5],[6,7,8]].
 */
fun <T> List<T>.segmentAssignFixLength(firstLength: Int, length: Int): List<List<T>> {
    require(firstLength > 0 && length > 0) { "lengths must be positive: $firstLength, $length" }
    if (size <= firstLength) {
        return if (isEmpty()) emptyList() else listOf(toList())
    }
    val result = ArrayList<List<T>>()
    result.add(subList(0, firstLength).toList())
    result.addAll(subList(firstLength, size).chunked(length))
    return result
}
