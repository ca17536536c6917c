/*
 * Extends CommentList with a writable ArrayList of double-level comments, which is handed to the
 * base constructor as its comment list.
 */
package com.tencent.calvaza.ds.read.comment.vm

import java.util.ArrayList

class MutableCommentList(
    hostId: String,
    commentId: String?,
    offset: Int,
    hasMore: Boolean,
    count: Int,
    header: HeaderCommentViewModule?,
    val mutableComments: MutableList<DoubleLevelComment> = ArrayList()
) : CommentList(
    hostId, commentId, mutableComments, offset, hasMore, count, header
) {

    /**
     * Keeps host, id, count and header, lets offset and hasMore be overridden, and adds a clone()
     * of each source comment rather than the comment itself.
     */
    constructor(list: CommentList, offset: Int = list.offset, hasMore: Boolean = list.hasMore) : this(
        list.hostId,
        list.commentId,
        offset,
        hasMore,
        list.count,
        list.header
    ) {
        list.comments.forEach {
            mutableComments.add(it.clone())
        }
    }

}
