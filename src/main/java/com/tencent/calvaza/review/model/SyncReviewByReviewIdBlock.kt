/*
 * Holds the service and review id that SyncReviewItemFilter reads through its outer reference.
 */
package com.tencent.calvaza.review.model

internal class SyncReviewByReviewIdBlock(val service: SingleReviewService, val reviewId: String)
