/*
 * Request keyed by reviewId alone, so isUnlike does not change the id; it matches
 * ReviewRepostRequest's id for the same reviewId.
 */
package com.tencent.calvaza.offlineresend.domain

import com.tencent.calvaza.offlineresend.OfflineRequests

class ReviewLikeRequest(var reviewId: String = "", var isUnlike: Int = 0) : BaseRequestArgs() {

    override val id: Int
        get() = generateId(reviewId)

    companion object {
        fun generateId(reviewId: String): Int {
            return OfflineRequests.hashId(reviewId)
        }
    }
}
