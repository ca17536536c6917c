/*
 * Carries one search step's comment list with a found flag. plus joins two steps into one list
 * ordered by offset, and isEnd also stops the search once the list has no more pages.
 */
package com.tencent.calvaza.ds.read.comment.vm

class FindListResult(
    val commentList: CommentList,
    found: Boolean,
) : FindResult(found) {
    override val isEnd: Boolean
        get() = super.isEnd || !commentList.hasMore

    override fun clone(): FindListResult {
        return FindListResult(commentList.clone(), found)
    }

    override fun plus(result: FindResult): FindListResult {
        // Combining a list result with any other kind of result is rejected.
        if (result !is FindListResult) throw IllegalArgumentException()
        // The lower offset always goes first: for offsets 20 and 0 the operands swap, the 0 list's
        // comments lead, and the result takes offset 20 with its hasMore and count, while host id,
        // comment id and header come from the lower list.
        if (commentList.offset > result.commentList.offset) return result.plus(this)
        val newResult = super.plus(result)
        val mutableCommentList = MutableCommentList(
            commentList.hostId, commentList.commentId, result.commentList.offset, result.commentList.hasMore,
            result.commentList.count, commentList.header
        )
        val commentIdSet = HashSet<String>()
        // Keeps only the first occurrence of each comment id
        val forEachAction = { comment: DoubleLevelComment ->
            if (commentIdSet.add(comment.commentId)) {
                mutableCommentList.mutableComments.add(comment)
            }
        }
        commentList.comments.forEach(forEachAction)
        result.commentList.comments.forEach(forEachAction)
        return FindListResult(mutableCommentList, newResult.found)
    }

}
