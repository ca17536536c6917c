/*
 * Editable CommentList that passes mutableComments to the base constructor as its comment list.
 */
package com.tencent.calvaza.singlereviewservice.comment

class MutableCommentList(
        hostId: String,
        commentId: String?,
        offset: Int,
        hasMore: Boolean,
        count: Int,
        header: HeaderCommentViewModule?,
        val mutableComments: MutableList<DoubleLevelComment> = mutableListOf())
    : CommentList(
        hostId, commentId,
        mutableComments,
        offset, hasMore, count, header) {
    constructor(list: CommentList, offset: Int = list.offset, hasMore: Boolean = list.hasMore) : this(
            list.hostId, list.commentId,
            offset, hasMore,
            list.count, list.header) {
        // Adds a clone of each source comment rather than the same object; only offset and hasMore
        // can differ from the source list.
        list.comments.forEach {
            mutableComments += it.clone()
        }
    }
}
