/*
 * Concatenates two comment module lists in order, keeping only the first module seen for each
 * commentId; [a, b] merged with [b, c] gives [a, b, c].
 */
@file:JvmName("CommentListKt")

package com.tencent.calvaza.singlereviewservice.comment

fun mergeCommentModules(commentModules: List<NormalCommentViewModule>, addCommentModules: List<NormalCommentViewModule>):
        List<NormalCommentViewModule> {
    val list = ArrayList<NormalCommentViewModule>(commentModules.size + addCommentModules.size)
    val commentIdSet = HashSet<String>()
    commentModules.forEach {
        if (!commentIdSet.contains(it.commentId)) {
            list.add(it)
            commentIdSet.add(it.commentId)
        }
    }
    addCommentModules.forEach{
        if (!commentIdSet.contains(it.commentId)) {
            list.add(it)
            commentIdSet.add(it.commentId)
        }
    }
    return list
}
