/*
 * Events about comments, each tagged with the CommentType it concerns; add and update events carry
 * the comment id and its view model, while count-change events carry only the host id.
 */
package com.tencent.calvaza.ds.read.comment.service

import com.tencent.calvaza.ds.read.comment.CommentType
import com.tencent.calvaza.ds.read.comment.vm.NormalCommentViewModule

sealed class CommentEvent(val commentType: CommentType): TimeEvent() {
    class CommentAddEvent(
        commentType: CommentType,
        val commentId: String,
        val commentModel: NormalCommentViewModule
    ): CommentEvent(commentType)

    class CommentUpdatedEvent(
        commentType: CommentType,
        val commentId: String,
        val commentModel: NormalCommentViewModule
    ): CommentEvent(commentType)

    class CommentCountChangedEvent(
        commentType: CommentType,
        val hostId: String
    ): CommentEvent(commentType)
}
