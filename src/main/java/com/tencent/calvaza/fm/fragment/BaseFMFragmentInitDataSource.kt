/*
 * Works as a map step in the initial load: it starts the fragment's first loadReviewList call as a
 * side effect and passes the list through unchanged, null included.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.functions.Func1

internal class BaseFMFragmentInitDataSource(private val fragment: BaseFMFragment) : Func1<List<ReviewWithExtra>?, List<ReviewWithExtra>?> {

    override fun call(reviewWithExtras: List<ReviewWithExtra>?): List<ReviewWithExtra>? {
        fragment.loadReviewList(true /*first*/)
        return reviewWithExtras
    }
}
