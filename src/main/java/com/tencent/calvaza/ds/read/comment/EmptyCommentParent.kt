/*
 * A placeholder CommentParent that has data for nothing. Its constructor is private, so the only
 * instances are the two shared companion objects, one for each published type. Its identity fields
 * are blank, it derives no sub-parents and loads no header, and each list loader returns an empty
 * list built around its blank hostId.
 */
package com.tencent.calvaza.ds.read.comment

import com.tencent.calvaza.ds.read.comment.vm.CommentDomainHolder
import com.tencent.calvaza.ds.read.comment.vm.CommentList
import com.tencent.calvaza.ds.read.comment.vm.InitListResult
import com.tencent.calvaza.ds.read.comment.vm.SubCommentList

class EmptyCommentParent private constructor(
  override val commentType: CommentType
) : CommentParent {
  companion object {
    val reviewEmptyCommentParent = EmptyCommentParent(CommentType.Review)
    val bookListEmptyCommentParent = EmptyCommentParent(CommentType.BookList)
  }

  /**
   * Set only at construction, so isSelf() returns false for both shared instances.
   */
  private var isSelf: Boolean = false
  override val authorName: String = ""
  override val hostId: String = ""
  /**
   * Takes the largest Int value here and in level, where HostCommentParent uses 7 and 0.
   */
  override val minJumpCount: Int = Int.MAX_VALUE
  override val level: Int = Int.MAX_VALUE
  override fun isSelf(): Boolean = this.isSelf

  override fun parentCommentId(): String? = null
  override fun getSubJumpParent(commentId: String, authorName: String): CommentParent? = null
  override fun getSubLocationParent(): CommentParent? = null
  override suspend fun loadHeader(): Pair<CommentDomainHolder, Int>? = null
  override suspend fun initList(): InitListResult? =
    InitListResult(CommentList(hostId, null, emptyList(), 0, false, 0, null), null)

  /**
   * Puts the requested offset where initList puts 0, so a request at offset 20 gets back an empty
   * page at offset 20.
   */
  override suspend fun moreList(offset: Int): CommentList =
    CommentList(hostId, null, emptyList(), offset, false, 0, null)

  /**
   * Returns the commentId and offset it was given, with an empty item list.
   */
  override suspend fun moreSubList(commentId: String, offset: Int): SubCommentList =
    SubCommentList(commentId, emptyList(), 0, offset, false)

  override fun toString(): String {
    return "EmptyCommentParent(type=$commentType)"
  }
}
