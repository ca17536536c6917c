/*
 * Computes a review's Long sort factor for the friends review list by delegating to
 * FriendsBookReviewList.calculateSortFactor.
 */
package com.tencent.calvaza

import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.Observable

object ModuleInitializerInitSingleReviewService5: (ReviewWithExtra) -> Observable<ReviewWithExtra> {
    override fun invoke(it: ReviewWithExtra): Observable<ReviewWithExtra> =
            ModuleInitializer.generatePencilNoteBeforeObs(it)
}
