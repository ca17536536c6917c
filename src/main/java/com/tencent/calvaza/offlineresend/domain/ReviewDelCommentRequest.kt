/*
 * Request keyed by commentId; its id equals the one ReviewCommentLikeRequest computes for the same
 * commentId.
 */
package com.tencent.calvaza.offlineresend.domain

import com.tencent.calvaza.offlineresend.OfflineRequests

class ReviewDelCommentRequest(var commentId: String = "") : BaseRequestArgs() {

    override val id: Int
        get() = generateId(commentId)

    companion object {
        fun generateId(commentId: String): Int {
            return OfflineRequests.hashId(commentId)
        }
    }
}
