package com.tencent.calvaza.singlereviewservice.comment

import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder

/**
 * One row of a review's comment list (a comment, a title, a divider, a loading or "more" row ...):
 * its view type (TYPE_* in CommentViewModuleKt), a stable id for the adapter (ID_* or derived from
 * the comment), the height it takes before it is laid out, and its place in the list, which the
 * list sets as it lays the rows out. Rows that show no comment pass no domain.
 */
abstract class CommentViewModule(domain: BaseCommentDomainHolder? = null) {

    /** The row's index in the list (-1 until the list places it). */
    var position: Int = -1

    abstract fun id(): Long

    abstract fun type(): Int

    abstract fun defHeightInDp(): Int

    override fun toString(): String {
        return "${javaClass.simpleName}(type=${type()}, id=${id()}, position=$position)"
    }
}
