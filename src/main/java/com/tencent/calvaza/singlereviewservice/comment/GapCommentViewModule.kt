/*
 * Spacer row of type 8, 6dp tall, whose id shifts by index.
 */
package com.tencent.calvaza.singlereviewservice.comment

class GapCommentViewModule(val index: Int) : CommentViewModule(null) {
    override fun type(): Int = 8

    override fun id(): Long = index + 34359738368L

    override fun defHeightInDp(): Int = 6
}
