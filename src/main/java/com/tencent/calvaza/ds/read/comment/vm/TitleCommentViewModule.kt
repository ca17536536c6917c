/*
 * A section title row of type 1 with a 36dp default height.
 */
package com.tencent.calvaza.ds.read.comment.vm

class TitleCommentViewModule(
    val isHot: Boolean
) : CommentViewModule() {
    /**
     * Hot and non-hot titles get fixed ids that differ by one.
     */
    override fun id(): Long = if (isHot) 6L shl 32 else (6L shl 32) + 1L

    override fun type(): Int = 1

    override fun defHeightInDp(): Int = 36

}
