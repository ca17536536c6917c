/*
 * Helpers for building empty comment lists and for merging comment view modules without duplicate
 * ids.
 */
package com.tencent.calvaza.ds.read.comment.vm

fun emptyCommentList(hostId:String,commentId:String?,offset:Int,count:Int): CommentList {
    return CommentList(
            hostId,
            commentId,
            emptyList(),
            offset,
            false,
            count,
            null
    )
}

/**
 * Keeps the first module for each commentId, in order: existing modules come first, then new ones,
 * so an existing entry beats a later duplicate.
 */
fun mergeCommentModules(
        commentModules: List<NormalCommentViewModule>,
        addCommentModules: List<NormalCommentViewModule>
): List<NormalCommentViewModule> {
    val result = ArrayList<NormalCommentViewModule>(commentModules.size + addCommentModules.size)
    val commentIdSet = HashSet<String>()
    
    // This local forEach runs block only when the commentId has not been seen yet.
    fun NormalCommentViewModule.forEach(block: (NormalCommentViewModule) -> Unit) {
        if (commentIdSet.add(commentId)) {
            block(this)
        }
    }
    commentModules.forEach {
        it.forEach {
            result.add(it)
        }
    }
    addCommentModules.forEach {
        it.forEach {
            result.add(it)
        }
    }
    return result
}
