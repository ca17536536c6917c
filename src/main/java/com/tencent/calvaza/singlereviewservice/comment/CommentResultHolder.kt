/*
 * Describes one loaded page of comments: the comments, an optional parent, hot and top lists, a
 * count, and whether more pages follow.
 */
package com.tencent.calvaza.singlereviewservice.comment

import com.tencent.calvaza.singlereviewservice.domain.BaseCommentContent

interface CommentResultHolder {
    val comments: List<BaseCommentContent>?

    fun hasMore(): Boolean

    val parent: BaseCommentContent?

    val hotComments: List<BaseCommentContent>?

    val topComments: List<BaseCommentContent>?

    val count: Int

    val debugString: String
}
