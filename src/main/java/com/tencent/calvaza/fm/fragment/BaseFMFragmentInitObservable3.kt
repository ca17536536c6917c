/*
 * Passes the list through unchanged. It clears a pending gotoReviewId when the list is null or
 * empty, or when findIndexOfGotoReviewId reports that review as missing, so a review outside the
 * loaded list is not kept as a jump target.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.functions.Func1

internal class BaseFMFragmentInitObservable3(private val fragment: BaseFMFragment) : Func1<List<ReviewWithExtra>?, List<ReviewWithExtra>?> {

    override fun call(reviewWithExtras: List<ReviewWithExtra>?): List<ReviewWithExtra>? {
        if (fragment.gotoReviewId.isNotEmpty()) {
            if (reviewWithExtras == null || reviewWithExtras.isEmpty() || fragment.findIndexOfGotoReviewId(reviewWithExtras) < 0) {
                fragment.gotoReviewId = ""
            }
        }
        return reviewWithExtras
    }
}
