/*
 * Holds an unchanging page of two-level comments for one host, with copy helpers that build new
 * lists instead of altering this one.
 */
package com.tencent.calvaza.singlereviewservice.comment

open class CommentList(
    val hostId: String, val commentId: String?, val comments: List<DoubleLevelComment>,
    val offset: Int, val hasMore: Boolean,
    val count: Int, val header: HeaderCommentViewModule?
) {
    fun clone(offset: Int = this.offset, hasMore: Boolean = this.hasMore): CommentList =
        CommentList(hostId, commentId, comments.map(DoubleLevelComment::clone), offset, hasMore, count, header)

    /**
     * Recomputed on every access: the list's own commentId if set, plus every top-level and
     * sub-comment id, with duplicates collapsed.
     */
    val allCommentIdSet: Set<String>
        get() {
            val commentIdSet = HashSet<String>()
            commentId?.let { commentIdSet.add(it) }
            comments.forEach {
                commentIdSet.add(it.commentId)
                it.subComments.forEach {
                    commentIdSet.add(it.commentId)
                }
            }
            return commentIdSet
        }

    /**
     * index must lie within comments, or ArrayList.set throws IndexOutOfBoundsException.
     */
    fun replaceComment(comment: DoubleLevelComment, index: Int): CommentList {
        val newComments = ArrayList<DoubleLevelComment>(comments)
        newComments[index] = comment
        return CommentList(hostId, commentId, newComments, offset, hasMore, count, header)
    }

}
