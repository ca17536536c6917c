package com.tencent.calvaza.ds.read.comment.vm

/**
 * The single row a comment list shows when it has no comment at all.
 */
class EmptyCommentViewModule : CommentViewModule(null) {
    // Fixed id next to the header (…74) and divider (…75) ids, and its own view type.
    override fun id(): Long = 30064771072L

    override fun type(): Int = 4

    override fun defHeightInDp(): Int = 80
}
