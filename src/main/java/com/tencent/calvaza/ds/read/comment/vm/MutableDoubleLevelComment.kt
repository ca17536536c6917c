/*
 * Extends DoubleLevelComment with a writable list of sub-comments that is passed to the base
 * constructor as its sub-comment list.
 */
package com.tencent.calvaza.ds.read.comment.vm

import java.util.ArrayList

class MutableDoubleLevelComment(
    commentId: String,
    comment: NormalCommentViewModule,
    count: Int,
    offset: Int,
    hasMore: Boolean,
    val mutableSubComments: MutableList<NormalCommentViewModule> = ArrayList()
) : DoubleLevelComment(
    commentId, comment, mutableSubComments, count, offset, hasMore
) {
    /**
     * Unlike MutableCommentList, copies the same sub-comment objects, not clones, while count,
     * offset and hasMore may be overridden.
     */
    constructor(
        comment: DoubleLevelComment,
        count: Int = comment.count,
        offset: Int = comment.offset,
        hasMore: Boolean = comment.hasMore
    ) : this(comment.commentId, comment.comment, count, offset, hasMore) {
        comment.subComments.forEach {
            mutableSubComments.add(it)
        }
    }
}
