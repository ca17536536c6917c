/*
 * Fixed-size placeholder row of type 4 with one constant id.
 */
package com.tencent.calvaza.singlereviewservice.comment

class EmptyCommentViewModule : CommentViewModule(null) {
    override fun type(): Int = 4

    override fun defHeightInDp(): Int = 80

    override fun id(): Long = 30064771072L
}
