/*
 * Immutable page of two-level comments for one host, with paging offset and hasMore; every change
 * returns a new CommentList instead of mutating this one.
 */
package com.tencent.calvaza.ds.read.comment.vm

open class CommentList(
        val hostId: String,
        val commentId: String?,
        val comments: List<DoubleLevelComment>,
        val offset: Int,
        val hasMore: Boolean,
        val count: Int,
        val header: HeaderCommentViewModule?
) {

    /**
     * Copies the list, mapping each comment through DoubleLevelComment.clone; only offset and
     * hasMore can differ.
     */
    fun clone(
            offset: Int = this.offset,
            hasMore: Boolean = this.hasMore
    ): CommentList {
        return CommentList(
                hostId,
                commentId,
                comments.map(DoubleLevelComment::clone),
                offset,
                hasMore,
                count,
                header
        )
    }

    /**
     * Gathers the root commentId, if any, plus every top-level and sub-comment id, with duplicates
     * collapsing in the set.
     */
    fun getAllCommentIdSet(): Set<String> {
        return HashSet<String>().also { allCommentIds ->
            commentId?.let {
                allCommentIds.add(it)
            }
            comments.forEach {
                allCommentIds.add(it.commentId)
                it.subComments.forEach {
                    allCommentIds.add(it.commentId)
                }
            }
        }
    }

    /**
     * Copies the list before setting the slot; an index outside 0 until size throws
     * IndexOutOfBoundsException.
     */
    fun replaceComment(comment: DoubleLevelComment, index: Int): CommentList {
        val comments = ArrayList(comments)
        comments[index] = comment
        return CommentList(hostId, commentId, comments, offset, hasMore, count, header)
    }

    /**
     * Returns this same instance when nothing changed, so callers can spot a no-op by identity.
     */
    fun updateListInfo(
            offset: Int,
            hasMore: Boolean,
    ): CommentList {
        return if (hasMore == this.hasMore && offset == this.offset) {
            this
        } else {
            clone(offset, hasMore)
        }
    }
}
