/*
 * Keys must equal each class's simpleName, since save stores that name and resendOffLine looks it
 * up here; save also adds entries at runtime.
 */
package com.tencent.calvaza.offlineresend.domain

object RequestArgNameDataMap {
    val nameClassMap = hashMapOf<String, Class<out BaseRequestArgs>>(
            "BookShowReviewRequest" to BookShowReviewRequest::class.java,
            "ReviewRepostRequest" to ReviewRepostRequest::class.java,
            "ReviewLikeRequest" to ReviewLikeRequest::class.java,
            "ReviewCommentRequest" to ReviewCommentRequest::class.java,
            "ReviewDelCommentRequest" to ReviewDelCommentRequest::class.java,
            "ReviewCommentLikeRequest" to ReviewCommentLikeRequest::class.java
    )
}
