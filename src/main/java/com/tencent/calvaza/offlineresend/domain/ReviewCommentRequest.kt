/*
 * Request whose id hashes reviewId, content, toUserVid and toCommentId joined by underscores, e.g.
 * ("r", "hi", 5, "") becomes "r_hi_5_"; commentId is not part of the id.
 */
package com.tencent.calvaza.offlineresend.domain

import com.tencent.calvaza.offlineresend.OfflineRequests

class ReviewCommentRequest(var reviewId: String = "", var commentId: String = "", var content: String = "", var toUserVid: Int = 0, var toCommentId: String = "") : BaseRequestArgs() {

    override val id: Int
        get() = generateId(reviewId, content, toUserVid, toCommentId)

    companion object {
        fun generateId(reviewId: String, content: String, toUserVid: Int, toCommentId: String): Int {
            return OfflineRequests.hashId(reviewId, content, toUserVid, toCommentId)
        }
    }
}
