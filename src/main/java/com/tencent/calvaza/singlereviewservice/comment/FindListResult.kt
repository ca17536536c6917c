/*
 * Find result that carries a page of top-level comments. plus joins two such pages into one
 * deduplicated list ordered by offset. The search counts as finished once the target is found or
 * no more pages remain.
 */
package com.tencent.calvaza.singlereviewservice.comment

class FindListResult(
        val commentList: CommentList,
        found: Boolean
): FindResult(found) {
    override fun isEnd(): Boolean {
        return super.isEnd() || !commentList.hasMore
    }

    override fun clone(): FindListResult {
        return FindListResult(commentList.clone(), found)
    }

    /**
     * Only another FindListResult can be combined; any other FindResult throws
     * IllegalArgumentException.
     */
    override fun plus(result: FindResult): FindListResult {
        if (result !is FindListResult) {
            throw IllegalArgumentException()
        }
        // Puts the lower offset first: offsets 20 and 0 swap, so 0's list leads and 20's is
        // appended.
        if (commentList.offset > result.commentList.offset) {
            return result.plus(this)
        }
        val r = super.plus(result)
        // Offset, count and header come from the earlier page, and hasMore comes from the later
        // one.
        val list = MutableCommentList(
                commentList.hostId, commentList.commentId, commentList.offset, result.commentList.hasMore, commentList.count, commentList.header
        )
        // Keeps the first comment seen for each commentId, so overlapping pages yield no
        // duplicates.
        val set = HashSet<String>()
        fun addComments(context: DoubleLevelComment) {
            if (!set.contains(context.commentId)) {
                list.mutableComments.add(context)
                set.add(context.commentId)
            }
        }
        commentList.comments.forEach(::addComments)
        result.commentList.comments.forEach(::addComments)
        return FindListResult(list, r.found)
    }
}
