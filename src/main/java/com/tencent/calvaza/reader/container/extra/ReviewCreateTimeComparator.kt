/*
 * Casts both elements to ReviewWithExtra, so any other element type throws ClassCastException.
 * compareValues puts a null creation time first.
 */
package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.review.model.ReviewWithExtra
import java.util.Comparator

/*
 * kolReview按创建时间升序排序
 */
class ReviewCreateTimeComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        val t1 = (o1 as ReviewWithExtra).createTime
        val t2 = (o2 as ReviewWithExtra).createTime
        return compareValues(t1, t2)
    }
}
