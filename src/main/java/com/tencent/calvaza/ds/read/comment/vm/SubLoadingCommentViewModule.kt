/*
 * A loading row of type 3 tied to the replies of one parent comment.
 */
package com.tencent.calvaza.ds.read.comment.vm

import com.tencent.calvaza.ds.read.comment.CommentParent

class SubLoadingCommentViewModule(
    parent: CommentParent,
    val commentId: String,
) : LoadingCommentViewModule(parent) {
    /**
     * Adds 2L shl 32 (8589934592) to the hash, so the id is derived from the parent comment id.
     */
    override fun id(): Long = commentId.hashCode().toLong() + (2L shl 32)

    override fun type(): Int = 3

    override fun toString(): String {
        return "SubLoadingCommentViewModule(commentId='$commentId' : ${super.toString()})"
    }

}
