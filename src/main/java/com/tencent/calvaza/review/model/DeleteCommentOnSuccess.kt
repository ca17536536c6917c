/*
 * After the server confirms that a comment was deleted, removes the matching queued offline delete
 * request so it is not sent again. A null or failed result leaves the queued request in place.
 */
package com.tencent.calvaza.review.model

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.offlineresend.OfflineRequests
import com.tencent.calvaza.offlineresend.domain.ReviewDelCommentRequest

import rx.functions.Action1

internal class DeleteCommentOnSuccess(private val commentId: String) : Action1<BooleanResult?> {
    override fun call(t: BooleanResult?) {
        if (t != null && t.isSuccess) {
            OfflineRequests.delete(ReviewDelCommentRequest.generateId(commentId))
        }
    }
}
