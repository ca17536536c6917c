/*
 * Represents a comment that has not yet been confirmed by the server, so its visible id can be
 * swapped for the real one.
 */
package com.tencent.calvaza.singlereviewservice.comment

import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder

class DraftCommentViewModule(domain: BaseCommentDomainHolder, level: Int, parentCommentId: String?) : NormalCommentViewModule(domain, level, false, parentCommentId) {

    var draftActualCommentId: String? = null

    /**
     * Returns draftActualCommentId once it is assigned, and domain.commentId before that. The
     * setter ignores writes.
     */
    override var commentId: String
        get() = draftActualCommentId ?: domain.commentId
    protected set(commentId) {}

    /**
     * Always hashes the draft's domain id, so the row id stays stable after the real id arrives.
     */
    override fun id(): Long {
        return domain.commentId.hashCode().toLong()
    }
}
