/*
 * Divider row one dp high; its id adds index to a fixed base, so different indexes give different
 * ids.
 */
package com.tencent.calvaza.ds.read.comment.vm

class DividerCommentViewModule(val index: Int): CommentViewModule(null) {
    override fun id(): Long = 30064771075 + index
    override fun defHeightInDp(): Int = 1
    override fun type(): Int = 7
}
