/*
 * No-op handler that accepts a possibly null Review and ignores it.
 */
package com.tencent.calvaza.singlereviewservice.model

import com.tencent.calvaza.model.domain.Review

/**
 * @Description: resend offline review
 */
private object ResendOfflineReviewIgnoreReview : (Review?) -> Unit {
    override fun invoke(it: Review?) {

    }
}
