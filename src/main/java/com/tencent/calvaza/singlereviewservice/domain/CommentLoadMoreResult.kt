/*
 * Holds one page of a comment load: the comment lists, total count, more-flag and parent, all set
 * by the caller after construction.
 */
package com.tencent.calvaza.singlereviewservice.domain

class CommentLoadMoreResult {
    // 子评论（主评论）列表
    var comments: List<CommentContent>? = null
    // 评论总数
    var commentsCount: Int = 0
    // 是否存在更多评论
    var commentsHasMore: Int = 0
    // 父评论
    var parent: CommentContent? = null
    // 置顶评论列表
    var topComments: List<CommentContent>? = null
    // 热门评论列表
    var hotComments: List<CommentContent>? = null

    /**
     * Joins the counts, parent id and list sizes with spaces; a null list or parent prints as
     * "null".
     */
    fun getDebugString() : String {
        return "$commentsCount $commentsHasMore ${parent?.commentId} ${topComments?.size} ${hotComments?.size} ${comments?.size}"
    }
}
