/*
 * Request keyed by commentId alone; isUnlike is left out, so liking and unliking one comment give
 * the same id.
 */
package com.tencent.calvaza.offlineresend.domain

import com.tencent.calvaza.offlineresend.OfflineRequests

class ReviewCommentLikeRequest(var commentId: String = "", var isUnlike: Int = 0) : BaseRequestArgs() {

    override val id: Int
        get() = generateId(commentId)

    companion object {
        fun generateId(commentId: String): Int {
            return OfflineRequests.hashId(commentId)
        }
    }
}
