/*
 * Sort-factor function over a Review that returns 0 for every review.
 */
package com.tencent.calvaza.singlereviewservice.model

import com.tencent.calvaza.model.domain.Review

private object CalculateSortFactorLambda : (Review) -> Long {
    override fun invoke(it: Review): Long {
        return 0L
    }
}
