/*
 * Takes a refreshed review list on the main thread and pushes it into that chapter's adapter, if
 * the adapter is still alive.
 */
package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.book.kol.model.RangedReviewWithExtra
import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.functions.Action1

internal class RefreshKOLReviewSubscriber(private val kolReviewActionImp: KOLReviewActionImp, private val chapterUid: Int) : Action1<List<RangedReviewWithExtra>> {

    override fun call(kolReviews: List<RangedReviewWithExtra>) {
        var reviews: BaseUIDataAdapter<RangedReviewWithExtra, ReviewWithExtra>? = null
        // This uses the same map lock as KOLReviewActionImp. If the adapter was collected or never
        // registered, the list is dropped.
        synchronized(kolReviewActionImp.mKOLReviews) {
            val reviewReff = kolReviewActionImp.mKOLReviews[chapterUid]
            reviews = if (reviewReff == null) null else reviewReff.get()
        }

        reviews?.update(kolReviews)
    }

}
