package com.tencent.calvaza.singlereviewservice.comment

import com.tencent.calvaza.singlereviewservice.domain.BaseCommentContent

interface CommentResultHolder {
    /**
     * The lists may be null, which is distinct from empty.
     */
    fun getComments(): List<BaseCommentContent>?

    fun hasMore(): Boolean

    fun getParent(): BaseCommentContent?

    fun getHotComments(): List<BaseCommentContent>?

    fun getTopComments(): List<BaseCommentContent>?

    fun getCount(): Int

    fun getDebugString(): String
}
