package com.tencent.calvaza.singlereviewservice.comment

/**
 * Same type and domain service as the other review parents.
 */
object ReviewEmptyCommentParent : EmptyCommentParent() {
    override fun getCommentType(): Int {
        return 0
    }

    override fun getDomainService(): CommentDomainService {
        return ReviewCommentDomainService
    }
}
