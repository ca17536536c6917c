/*
 * Wraps one comment's domain data as a type 0 list row with a 71dp default height; local edits
 * override the domain deletion value, and tail flags pick the divider alignment.
 */
package com.tencent.calvaza.ds.read.comment.vm

open class NormalCommentViewModule(
    val domain: CommentDomainHolder,
    val isHot: Boolean,
    val parentCommentId: String?,
) : CommentViewModule() {
    open var commentId: String = domain.commentId
        protected set

    init {
        commentId = domain.commentId
    }

    override fun id(): Long = domain.id

    override fun type(): Int = 0

    override fun defHeightInDp(): Int = 71

    var changeDelLocal = 0
    /**
     * A nonzero local value wins, while 0 means no local change, so the domain value is used.
     */
    val actualDel: Int
        get() = if (changeDelLocal == 0) domain.del else changeDelLocal
    var changeLikeLocal = false
    var isListTail = false
    var isSubListTail = false

    open fun dividerAlignType(): Int {
        return if (isSubListTail) 2 else 1
    }
}
