/*
 * Holds one top-level comment with its loaded replies and paging state. Adding a page of replies
 * or cloning builds a new instance instead of changing this one.
 */
package com.tencent.calvaza.singlereviewservice.comment

open class DoubleLevelComment(
        val commentId: String,
        val comment: NormalCommentViewModule,
        val subComments: List<NormalCommentViewModule>,
        val count: Int,
        val offset: Int,
        val hasMore: Boolean
) {
    /**
     * Merges the new page into the existing replies through mergeCommentModules. The new page
     * supplies count and hasMore, while offset stays the same.
     */
    fun addSubComments(addSubCommentList: SubCommentList): DoubleLevelComment {
        return DoubleLevelComment(
                commentId,
                comment,
                mergeCommentModules(subComments, addSubCommentList.comments),
                addSubCommentList.count,
                offset,
                addSubCommentList.hasMore
        )
    }

    /**
     * Copies subComments into a fresh list, so later list changes on either instance stay
     * separate. The reply objects themselves are the same references.
     */
    fun clone(): DoubleLevelComment {
        val clone = Array<NormalCommentViewModule>(subComments.size, {
            val clone = subComments[it]
            clone
        })
        val subComments = clone.toList()
        return DoubleLevelComment(
                commentId,
                comment,
                subComments,
                count,
                offset,
                hasMore
        )
    }

}
