/*
 * Presents a CommentLoadMoreResult through the CommentResultHolder interface. Each property reads
 * the wrapped result when it is accessed, so nothing is copied.
 */
package com.tencent.calvaza.singlereviewservice.comment

import com.tencent.calvaza.singlereviewservice.domain.BaseCommentContent
import com.tencent.calvaza.singlereviewservice.domain.CommentLoadMoreResult

class ReviewCommentResultHolder(private val result: CommentLoadMoreResult): CommentResultHolder {
    override val count: Int
        get() = result.commentsCount

    override fun hasMore(): Boolean {
        // Any positive commentsHasMore means more pages, and 0 or a negative value means none.
        return result.commentsHasMore > 0
    }

    override val parent: BaseCommentContent?
        get() = result.parent

    override val hotComments: List<BaseCommentContent>?
        get() = result.hotComments

    override val comments: List<BaseCommentContent>?
        get() = result.comments

    override val topComments: List<BaseCommentContent>?
        get() = result.topComments

    /**
     * Missing lists or parent print as "null", so the string is safe to build on partial results.
     */
    override val debugString: String
        get() = "Review Result $count ${hasMore()} ${parent?.commentId} ${topComments?.size} " +
                "${hotComments?.size} ${comments?.size}"

}
