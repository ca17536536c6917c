/*
 * Sub comment version of FindListResult: it merges pages through mergeCommentModules and ends when
 * found or when no more sub comments remain.
 */
package com.tencent.calvaza.ds.read.comment.vm

internal class FindSubListResult(
    val subCommentList: SubCommentList,
    found: Boolean,
) : FindResult(found) {

    override val isEnd: Boolean
        get() = super.isEnd || !subCommentList.hasMore

    override fun clone(): FindSubListResult {
        return FindSubListResult(subCommentList.clone(), found)
    }

    override fun plus(result: FindResult): FindSubListResult {
        if (result !is FindSubListResult) throw IllegalArgumentException()
        // Swaps operands so the lower offset page comes first; the merged list keeps the higher
        // page's count, offset and hasMore, and the first page's comment id.
        if (subCommentList.offset > result.subCommentList.offset) return result.plus(this)
        val newResult = super.plus(result)
        val mergedComments =
            mergeCommentModules(subCommentList.comments, result.subCommentList.comments)
        val mergedSubCommentList = SubCommentList(
            subCommentList.commentId, mergedComments, result.subCommentList.count,
            result.subCommentList.offset, result.subCommentList.hasMore
        )
        return FindSubListResult(mergedSubCommentList, newResult.found)
    }
}
