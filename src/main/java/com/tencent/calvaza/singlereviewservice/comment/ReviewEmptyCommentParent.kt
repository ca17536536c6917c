package com.tencent.calvaza.singlereviewservice.comment

/**
 * Empty-parent variant bound to review comments, using comment type 0 and
 * ReviewCommentDomainService.
 */
object ReviewEmptyCommentParent : EmptyCommentParent() {
    override val commentType: Int get() {
        return 0
    }

    override val domainService: CommentDomainService get() {
        return ReviewCommentDomainService
    }
}
