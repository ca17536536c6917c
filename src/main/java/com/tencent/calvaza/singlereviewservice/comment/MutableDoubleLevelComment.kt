/*
 * Editable DoubleLevelComment: a top-level comment plus a MutableList of sub-comments, passed to
 * the base constructor along with count, offset and hasMore.
 */
package com.tencent.calvaza.singlereviewservice.comment

class MutableDoubleLevelComment(commentId: String,
                                comment: NormalCommentViewModule,
                                count: Int,
                                offset: Int,
                                hasMore: Boolean,
                                val mutableSubComments: MutableList<NormalCommentViewModule> = mutableListOf())
    : DoubleLevelComment(commentId, comment, mutableSubComments, count, offset, hasMore) {
    constructor(comment: DoubleLevelComment, count: Int = comment.count,
                offset: Int = comment.offset, hasMore: Boolean = comment.hasMore) : this(
            comment.commentId, comment.comment, count, offset, hasMore) {
        // Unlike MutableCommentList, entries are added by reference, not cloned, so changes to
        // their vars (such as isSubListTail) show in both the source and the copy.
        comment.subComments.forEach {
            mutableSubComments += it
        }
    }
}
