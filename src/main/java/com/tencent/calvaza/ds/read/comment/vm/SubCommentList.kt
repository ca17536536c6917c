/*
 * Holds one page of replies for a comment; clone copies the list but shares the module objects.
 */
package com.tencent.calvaza.ds.read.comment.vm

class SubCommentList(
    val commentId: String,
    val comments: List<NormalCommentViewModule>,
    val count: Int,
    val offset: Int,
    val hasMore: Boolean,
) {
    fun clone(): SubCommentList {
        return SubCommentList(commentId, comments.toList(), count, offset, hasMore)
    }
}
