/*
 * Fills a comment factor's two parent slots from the factor of the comment it replies to, and adds
 * a wrapper with a plain call form.
 */
@file:JvmName("CommentDomainServiceKt")

package com.tencent.calvaza.singlereviewservice.comment

private val TAG = "CommentDomainService"

/** Call form of [updateParentIdByParentFactor] used by CommentService: `updateParentIdByParentFactor(factor, id, parent)`. */
@JvmName("updateParentIdByParentFactorOf")
fun updateParentIdByParentFactor(factor: CommentRelatedFactor, parentCommentId: String?, parentFactor: CommentRelatedFactor): CommentRelatedFactor =
        factor.updateParentIdByParentFactor(parentCommentId, parentFactor)

/**
 * Copies the parent's non-empty slots, puts parentCommentId in the first empty one, then blanks
 * the rest. A parent of [A, empty] with id B gives [A, B]; a null id gives two empty slots. When
 * both of the parent's slots are full, parentCommentId is not stored.
 */
fun CommentRelatedFactor.updateParentIdByParentFactor(parentCommentId: String?, parentFactor: CommentRelatedFactor): CommentRelatedFactor {
    var index = 0
    if (parentCommentId != null) {
        while (index < 2) {
            val parentId = parentFactor.getParentId(index)
            if (parentId.isEmpty()) {
                setParentId(index, parentCommentId)
                index += 1
                break
            } else {
                setParentId(index, parentId)
                index += 1
            }
        }
    }
    while (index < 2) {
        setParentId(index, "")
        index += 1
    }
    return this
}
