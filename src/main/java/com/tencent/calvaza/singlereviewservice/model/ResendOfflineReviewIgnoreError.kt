package com.tencent.calvaza.singlereviewservice.model

/**
 * @Description: resend offline review
 */
private object ResendOfflineReviewIgnoreError : (Throwable) -> Unit {
    /**
     * Discards the error; nothing is logged or rethrown.
     */
    override fun invoke(it: Throwable) {
    }
}
