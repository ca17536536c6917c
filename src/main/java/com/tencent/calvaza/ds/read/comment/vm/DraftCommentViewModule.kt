package com.tencent.calvaza.ds.read.comment.vm

class DraftCommentViewModule(
    domain: CommentDomainHolder,
    parentCommentId: String?,
) : NormalCommentViewModule(domain, false, parentCommentId) {
    // Prefers the id assigned after publishing; direct assignment is ignored
    override var commentId: String
        get() = draftActualCommentId ?: domain.commentId
        protected set(_) {}

    var draftActualCommentId: String? = null

    /**
     * Hashes domain.commentId rather than commentId, so the id stays the same after
     * draftActualCommentId is set.
     */
    override fun id(): Long {
        return domain.commentId.hashCode().toLong()
    }
}
