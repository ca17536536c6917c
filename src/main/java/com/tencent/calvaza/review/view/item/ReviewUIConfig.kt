/*
 * Per-screen options for review items: book info is hidden, every share option is allowed, and the
 * log hooks do nothing unless overridden. Only getReviewLocation has to be implemented.
 */
package com.tencent.calvaza.review.view.item

public interface ReviewUIConfig {

    fun isBookInfoNeedShow(): Boolean {
        return false
    }

    fun isItemNeedShare(): ReviewItemShare {
        return ReviewItemShare.SHAREALL
    }

    fun logReviewPraise() {
    }

    fun logReviewForward() {
    }

    fun logReviewComment() {
    }

    fun getReviewLocation(): ReviewLocation
}
