/*
 * Find result that carries a page of replies for one comment. plus requires another
 * FindSubListResult and joins the two pages with mergeCommentModules. The search ends once found
 * or no replies remain.
 */
package com.tencent.calvaza.singlereviewservice.comment

class FindSubListResult(val subCommentList: SubCommentList, found: Boolean) : FindResult(found) {
    override fun isEnd(): Boolean {
        return super.isEnd() || !subCommentList.hasMore
    }

    override fun clone(): FindSubListResult {
        return FindSubListResult(subCommentList.clone(), found)
    }

    override fun plus(result: FindResult): FindSubListResult {
        if (result !is FindSubListResult) {
            throw IllegalArgumentException()
        }
        // Recurses with the arguments swapped, so the lower-offset page always leads the merge.
        if (subCommentList.offset > result.subCommentList.offset) {
            return result.plus(this)
        }
        val r = super.plus(result)
        // commentId, count and offset come from the earlier page, and hasMore comes from the later
        // one.
        val subCommentList = SubCommentList(
                subCommentList.commentId,
                mergeCommentModules(subCommentList.comments, result.subCommentList.comments),
                subCommentList.count,
                subCommentList.offset,
                result.subCommentList.hasMore
        )
        return FindSubListResult(subCommentList, r.found)
    }

}
