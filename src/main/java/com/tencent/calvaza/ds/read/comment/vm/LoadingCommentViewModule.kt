/*
 * A loading row for a comment parent with mutable loading, failed and offset state, a fixed 68 dp
 * default height, and a fixed type and id; toString prints the parent and all three state fields.
 */
package com.tencent.calvaza.ds.read.comment.vm

import com.tencent.calvaza.ds.read.comment.CommentParent

open class LoadingCommentViewModule(
    val parent: CommentParent,
) : CommentViewModule(null) {

    var isFailed = false
    var isLoading = false
    var offset = 0

    override fun defHeightInDp(): Int {
        return 68
    }

    override fun type(): Int {
        return 2
    }

    override fun id(): Long {
        return 30064771073L
    }

    override fun toString(): String {
        return "LoadingCommentViewModule(parent=$parent, isLoading=$isLoading, isFailed=$isFailed, offset=$offset)"
    }
}
