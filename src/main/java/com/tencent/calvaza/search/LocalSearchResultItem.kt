/*
 * Holds one local search hit with its field, span, ranking and payload, ordered for sorting.
 */
package com.tencent.calvaza.search

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class LocalSearchResultItem<D> constructor(
    var type: LocalSearchMatchType,
    var seq: Int,
    var start: Int,
    var end: Int,
    private val priority: Int,
    var data: D
) : Comparable<LocalSearchResultItem<*>> {

    /**
     * @return 负数：this在前；正数：this在后
     */
    override operator fun compareTo(other: LocalSearchResultItem<*>): Int {
        // Higher priority sorts first, so priority 8 beats 6 whatever the seq. On equal priority
        // the smaller seq comes first.
        if (priority > other.priority || priority == other.priority && seq <= other.seq) {
            return -1
        } else {
            return 1
        }
    }
}
