/*
 * Footer row of type 2 tied to a parent. Its mutable flags and offset record the paging request
 * and its outcome, and its id is constant.
 */
package com.tencent.calvaza.singlereviewservice.comment

open class LoadingCommentViewModule(val parent: CommentParent) : CommentViewModule(null) {
    override fun type(): Int = 2

    override fun defHeightInDp(): Int = 68

    override fun id(): Long = 30064771073L

    var isFailed: Boolean = false

    var isLoading: Boolean = false

    var offset: Int = 0

    var isListTail: Boolean = false

    override fun toString(): String {
        return "LoadingCommentViewModule(parent=$parent, isLoading=$isLoading, isFailed=$isFailed, offset=$offset)"
    }
}
