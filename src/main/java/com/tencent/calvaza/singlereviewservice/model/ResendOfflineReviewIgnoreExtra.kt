/*
 * No-op handler that accepts a possibly null ReviewWithExtra and ignores it.
 */
package com.tencent.calvaza.singlereviewservice.model

import com.tencent.calvaza.review.model.ReviewWithExtra

/**
 * @Description: resend offline review
 */
private object ResendOfflineReviewIgnoreExtra : (ReviewWithExtra?) -> Unit {
    override fun invoke(it : ReviewWithExtra?) {

    }
}
