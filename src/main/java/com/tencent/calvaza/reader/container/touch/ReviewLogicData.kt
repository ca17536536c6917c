/*
 * Groups reviews under one merged Guava Range of UI positions, which mixRange grows along with the
 * list. getSortedReviews sorts that same list in place by ReviewUIData's natural order and returns
 * it.
 */
package com.tencent.calvaza.reader.container.touch

import androidx.compose.runtime.internal.StabilityInferred
import com.google.common.collect.Range
import com.tencent.calvaza.reader.container.extra.ReviewUIData
import kotlin.jvm.JvmOverloads

@StabilityInferred(parameters = 0)
class ReviewLogicData @JvmOverloads constructor(var range: Range<Int>, review: ReviewUIData? = null) {

    val list: ArrayList<ReviewUIData> = ArrayList()

    init {
        if (review != null) {
            list.add(review)
        }
    }

    fun clear() {
        list.clear()
    }

    val size: Int
        get() = list.size

    fun getSortedReviews(): List<ReviewUIData> {
        list.sort()
        return list
    }
}
