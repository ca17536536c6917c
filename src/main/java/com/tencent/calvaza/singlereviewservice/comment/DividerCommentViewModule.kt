/*
 * A one-dp divider row whose id is ID_DIVIDER plus its index, so each divider gets its own id.
 */
package com.tencent.calvaza.singlereviewservice.comment

internal class DividerCommentViewModule(val index: Int): CommentViewModule() {
    override fun id(): Long = ID_DIVIDER + index

    override fun type(): Int = TYPE_DIVIDER

    override fun defHeightInDp(): Int = 1
}
