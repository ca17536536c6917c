/*
 * Pairs the first loaded comment list with the id to select, if any.
 */
package com.tencent.calvaza.singlereviewservice.comment

class InitListResult(
        val commentList: CommentList,
        val selectCommentId: String?
)
