/*
 * Top-level comment source for a published review or book list, built only through the two
 * companion factories, which fix the type and pass the id through as hostId. All loading goes
 * through one CommentService made for that type and id. The optional find ids steer the first
 * load: with only a comment id, initList searches for that comment. With both a comment id and a
 * sub-comment id, getSubLocationParent passes the search down to a SubCommentParent. Sub-threads
 * the user opens get a SubCommentParent that shares the same service.
 */
package com.tencent.calvaza.ds.read.comment

import com.tencent.calvaza.ds.read.comment.service.CommentService
import com.tencent.calvaza.ds.read.comment.vm.CommentDomainHolder
import com.tencent.calvaza.ds.read.comment.vm.CommentList
import com.tencent.calvaza.ds.read.comment.vm.InitListResult
import com.tencent.calvaza.ds.read.comment.vm.SubCommentList

class HostCommentParent private constructor(
  override val commentType: CommentType,
  override val authorName: String,
  override val hostId: String,
  private val isSelf: Boolean,
  val findCommentId: String? = null,
  val findSubCommentId: String? = null,
  val findGrandSubCommentId: String? = null,
) : CommentParent {
  override val minJumpCount: Int = 7

  override val level: Int = 0

  override fun isSelf(): Boolean {
    return isSelf
  }

  override fun parentCommentId(): String? = null
  override fun getSubJumpParent(commentId: String, authorName: String): CommentParent? {
    return SubCommentParent(service, authorName, isSelf(), commentId)
  }

  override fun getSubLocationParent(): CommentParent? {
    val findCommentId = findCommentId
    val findSubCommentId = findSubCommentId
    if (findCommentId != null && findSubCommentId != null) {
      // A located sub-thread gets a blank author name and isSelf false, not this parent's values.
      return SubCommentParent(
        service,
        "",
        false,
        findCommentId,
        findSubCommentId,
        findGrandSubCommentId
      )
    }
    return null
  }

  override suspend fun loadHeader(): Pair<CommentDomainHolder, Int>? {
    return null
  }

  override suspend fun initList(): InitListResult? {
    val findCommentId = findCommentId
    // Searches only when no sub-comment id is set. When one is set, the search belongs to the
    // parent from getSubLocationParent, so the plain first page loads here.
    if (findCommentId != null && findSubCommentId == null) {
      val result = service.findComment(null, findCommentId)
      return InitListResult(
        result.commentList,
        if (result.found) findCommentId else null
      )
    }
    return InitListResult(service.initList(), null)
  }

  override suspend fun moreList(offset: Int): CommentList = service.loadMoreList(offset = offset)

  override suspend fun moreSubList(commentId: String, offset: Int): SubCommentList =
    service.loadAllSubComments(commentId)

  override fun toString(): String {
    return "HostCommentParent(authorName='$authorName', isSelf=${isSelf()}, findCommentId=$findCommentId, findSubCommentId=$findSubCommentId, findGrandSubCommentId=$findGrandSubCommentId, minJumpCount=$minJumpCount, level=$level, service=$service)"
  }

  /**
   * Declared after the methods but still initialized during construction from commentType and
   * hostId. Every loader and derived sub-parent here uses this same instance.
   */
  private val service: CommentService = CommentService(commentType, hostId)

  companion object {
    fun BookListCommentParent(
      bookListId: String,
      authorName: String,
      isSelf: Boolean,
      findCommentId: String? = null,
      findSubCommentId: String? = null,
      findGrandSubCommentId: String? = null
    ): HostCommentParent {
      return HostCommentParent(
        CommentType.BookList,
        authorName,
        bookListId,
        isSelf,
        findCommentId,
        findSubCommentId,
        findGrandSubCommentId
      )
    }

    fun ReviewCommentParent(
      reviewId: String,
      authorName: String,
      isSelf: Boolean,
      findCommentId: String? = null,
      findSubCommentId: String? = null,
      findGrandSubCommentId: String? = null
    ): HostCommentParent {
      return HostCommentParent(
        CommentType.Review,
        authorName,
        reviewId,
        isSelf,
        findCommentId,
        findSubCommentId,
        findGrandSubCommentId
      )
    }
  }
}
