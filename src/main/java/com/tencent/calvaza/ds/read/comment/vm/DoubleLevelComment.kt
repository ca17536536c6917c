/*
 * Holds a top-level comment with its loaded sub comments and paging state; addSubComments and
 * clone both return new instances rather than changing this one.
 */
package com.tencent.calvaza.ds.read.comment.vm

open class DoubleLevelComment(
    val commentId: String,
    val comment: NormalCommentViewModule,
    val subComments: List<NormalCommentViewModule>,
    val count: Int,
    val offset: Int,
    val hasMore: Boolean,
) {
    /**
     * Appends a fetched page: count and hasMore come from the page, while offset stays this
     * object's own.
     */
    fun addSubComments(addSubCommentList: SubCommentList): DoubleLevelComment {
        return DoubleLevelComment(
            commentId,
            comment,
            mergeCommentModules(subComments, addSubCommentList.comments),
            addSubCommentList.count,
            offset,
            addSubCommentList.hasMore,
        )
    }

    // Snapshot of the sub comments so later changes to the source list are not shared
    fun clone(): DoubleLevelComment {
        return DoubleLevelComment(
            commentId,
            comment,
            Array(subComments.size) { subComments[it] }.toList(),
            count,
            offset,
            hasMore,
        )
    }
}
