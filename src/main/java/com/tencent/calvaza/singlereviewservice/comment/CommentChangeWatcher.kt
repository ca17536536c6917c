/*
 * Declares the events raised when comments are deleted, forbidden, added, liked or sent, or when a
 * host's comment count changes. They are configured for the PUBLISH subject with backpressureDrop.
 * onCommentSend carries both the new and the old comment id.
 */
package com.tencent.calvaza.singlereviewservice.comment

import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder

import moai.core.watcher.Watchers

@Watchers.Config(subject = Watchers.Subjects.PUBLISH, backpressureDrop = true)
interface CommentChangeWatcher : Watchers.Watcher {
    fun onCommentDel(type: Int, commentId: String)

    fun onCommentForbidden(type: Int, commentId: String)

    fun onCommentAdd(domain: BaseCommentDomainHolder, parentCommentIdList: List<String>)

    fun onCommentCountChange(type: Int, hostId: String, newCommentCount: Int)

    fun onCommentLikeChange(type: Int, commentId: String, isLike: Boolean)

    fun onCommentSend(type: Int, newCommentId: String, oldCommentId: String)
}
