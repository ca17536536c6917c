/*
 * Pairs an initial comment list with an optional comment id to select.
 */
package com.tencent.calvaza.ds.read.comment.vm

class InitListResult(
    val commentList: CommentList,
    val selectCommentId: String?,
)
