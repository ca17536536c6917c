@file:JvmName("RangeUIDataKt")

package com.tencent.calvaza.ui

// Merges neighbouring connected ranges into one, walking the list in order.
fun List<RangeUIData>.toUnion(): List<RangeUIData> {
    val list = mutableListOf<RangeUIData>()
    if (this.isEmpty()) {
        return list
    }
    var last = this.first()
    for (current in this) {
        // Compares only with the running span, so unsorted input can leave overlapping ranges
        // apart.
        if (current.isConnected(last)) {
            last = last.span(current)
        } else {
            list.add(last)
            last = current
        }
    }
    if (!list.contains(last)) {
        list.add(last)
    }
    return list
}
