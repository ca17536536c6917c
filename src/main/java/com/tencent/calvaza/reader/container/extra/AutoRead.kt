package com.tencent.calvaza.reader.container.extra

/**
 * Order is kept, and each next item is compared with the already merged item. For example,
 * ["a","a","b"] with equality and concatenation gives ["aa","b"].
 */
fun <T> List<T>.mergeAdjacent(shouldMerge:(T, T) -> Boolean, merge: (T, T) -> T): List<T> {
    if(isEmpty()) return emptyList()
    val result = mutableListOf<T>()
    var adjacentItem = get(0)
    for(i in 1 until size) {
        val item = get(i)
        if(shouldMerge(adjacentItem, item)) {
            adjacentItem = merge(adjacentItem, item)
        } else {
            result.add(adjacentItem)
            adjacentItem = item
        }
    }
    // The loop never adds the pending last item, so it is added here.
    result.add(adjacentItem)
    return result
}
