/*
 * Request keyed by reviewId alone; the repost value is not part of the id, so changing it keeps
 * the id.
 */
package com.tencent.calvaza.offlineresend.domain

import com.tencent.calvaza.offlineresend.OfflineRequests

class ReviewRepostRequest(var reviewId: String = "", var repost: Int = 0) : BaseRequestArgs() {

    override val id: Int
        get() = generateId(reviewId)

    companion object {
        fun generateId(reviewId: String): Int {
            return OfflineRequests.hashId(reviewId)
        }
    }
}
