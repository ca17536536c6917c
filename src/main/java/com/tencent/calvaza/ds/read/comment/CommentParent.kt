/*
 * Contract for one comment source: who hosts it, how deep it sits, how to derive a child source
 * for a sub-comment thread, and suspend loaders for the header, the first page, further pages and
 * one comment's sub-list.
 */
package com.tencent.calvaza.ds.read.comment

import com.tencent.calvaza.ds.read.comment.vm.CommentDomainHolder
import com.tencent.calvaza.ds.read.comment.vm.CommentList
import com.tencent.calvaza.ds.read.comment.vm.InitListResult
import com.tencent.calvaza.ds.read.comment.vm.SubCommentList

interface CommentParent {
  val hostId: String
  val commentType: CommentType
  val minJumpCount: Int
  val level: Int
  val authorName: String

  fun isSelf(): Boolean

  fun parentCommentId(): String?

  /**
   * @param commentId [CommentMeta.commentId]
   * @param authorName 作者昵称
   */
  fun getSubJumpParent(commentId: String, authorName: String): CommentParent?
  fun getSubLocationParent(): CommentParent?

  suspend fun loadHeader(): Pair<CommentDomainHolder, Int>?

  suspend fun initList(): InitListResult?

  suspend fun moreList(offset: Int): CommentList?
  suspend fun moreSubList(commentId: String, offset: Int): SubCommentList?
}
