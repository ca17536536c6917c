/*
 * Holds one loaded page of replies under a comment, together with the total count, the page offset
 * and whether more replies exist.
 */
package com.tencent.calvaza.singlereviewservice.comment

class SubCommentList(
        val commentId: String,
        val comments: List<NormalCommentViewModule>,
        val count: Int, val offset: Int, val hasMore: Boolean) {

    fun clone(): SubCommentList {
        // The list is copied into a new list, but the view modules inside it are the same objects
        // as before.
        return SubCommentList(commentId, comments.toTypedArray().toList(),
                count, offset, hasMore)
    }
}
