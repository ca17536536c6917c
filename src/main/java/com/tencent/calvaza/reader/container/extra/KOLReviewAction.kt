/*
 * Per-chapter hooks for KOL reviews; each default either does nothing or returns null.
 */
package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.review.model.ReviewWithExtra

interface KOLReviewAction {
    fun syncKOLReviews(chapterUid: Int) {}
    fun refreshKOLReview(chapterUid: Int) {}
    fun notifyChanged() {}
    fun getKOLReviews(chapterUid: Int): BaseUIDataAdapter<out ReviewWithExtra, ReviewWithExtra>? {
        return null
    }
}
