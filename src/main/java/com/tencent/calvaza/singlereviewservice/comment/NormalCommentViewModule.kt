/*
 * Wraps a comment domain holder as a list row with its nesting level, hot flag and parent id.
 * Local deletion and like overrides and tail flags are kept as mutable state.
 */
package com.tencent.calvaza.singlereviewservice.comment

import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder

open class NormalCommentViewModule(val mDomain: BaseCommentDomainHolder,
                                   val level: Int,
                                   val isHot: Boolean,
                                   val parentCommentId: String?) : CommentViewModule() {
    val domain: BaseCommentDomainHolder
        get() = mDomain

    /**
     * Starts as the domain's commentId; subclasses may override it or reassign it through the
     * protected setter.
     */
    open var commentId: String = mDomain.commentId
        protected set
    var isListTail = false
    var isSubListTail = false
    var changeDelLocal = 0
    var changeLikeLocal = false
    override fun id(): Long = domain.id.toLong()

    override fun defHeightInDp() = 71

    override fun type() = 0

    // 2: sub-list tail alignment, 1: default alignment
    open fun dividerAlignType(): Int {
        return if (isSubListTail) 2
        else 1
    }

    val actualDel: Int
        get() = changeDelLocal.takeIf { it != 0 } ?: domain.del

}
