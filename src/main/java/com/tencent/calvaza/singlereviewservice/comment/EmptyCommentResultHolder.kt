/*
 * Shared stateless result with nothing in it: no parent, zero count and no further pages.
 */
package com.tencent.calvaza.singlereviewservice.comment

import com.tencent.calvaza.singlereviewservice.domain.BaseCommentContent

object EmptyCommentResultHolder : CommentResultHolder {
    override val debugString: String
        get() = "Empty Result"

    override fun hasMore(): Boolean = false

    override val parent: BaseCommentContent?
        get() = null
    /**
     * The comment lists are null rather than empty, so readers must null-check them before
     * iterating.
     */
    override val comments: MutableList<BaseCommentContent>?
        get() = null
    override val topComments: MutableList<BaseCommentContent>?
        get() = null
    override val hotComments: MutableList<BaseCommentContent>?
        get() = null

    override val count: Int
        get() = 0
}
