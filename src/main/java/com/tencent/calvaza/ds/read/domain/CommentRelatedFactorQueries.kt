/*
 * Declares the database queries for comment-related factor rows, which are looked up by a factor
 * type together with one host id or a collection of host ids. Because it extends Transacter,
 * several reads and replaces can run inside one transaction. Each select comes in two forms: one
 * passes the row's eleven columns to a caller-supplied mapper that builds any non-null T, and the
 * other returns CommentRelatedFactor rows directly.
 */
package com.tencent.calvaza.ds.read.domain

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import com.tencent.calvaza.ds.read.comment.CommentRelatedFactorType

interface CommentRelatedFactorQueries : Transacter {
  /**
   * hostId is a collection, so one query covers many hosts that share the same factor type.
   */
  fun <T : Any> select(
    type: CommentRelatedFactorType,
    hostId: Collection<String>,
    mapper: (
      id: Long,
      hostId_: String,
      type_: CommentRelatedFactorType,
      abstractHash: List<String>,
      authorIds: List<String>,
      selfIds: List<String>,
      friendIds: List<String>,
      subCommentIds: List<String>,
      taskLevelFri: Int,
      taskAuthorFri: Int,
      abstractFullyBombed: Boolean
    ) -> T
  ): Query<T>

  fun select(
    type: CommentRelatedFactorType,
    hostId: Collection<String>
  ): Query<CommentRelatedFactor>

  fun selectOne(type: CommentRelatedFactorType, hostId: String):
      Query<CommentRelatedFactor>

  fun <T : Any> selectOne(
    type: CommentRelatedFactorType,
    hostId: String,
    mapper: (
      id: Long,
      hostId_: String,
      type_: CommentRelatedFactorType,
      abstractHash: List<String>,
      authorIds: List<String>,
      selfIds: List<String>,
      friendIds: List<String>,
      subCommentIds: List<String>,
      taskLevelFri: Int,
      taskAuthorFri: Int,
      abstractFullyBombed: Boolean
    ) -> T
  ): Query<T>

  fun replace(comment_related_factor: CommentRelatedFactor)

  fun replaceSubComments(comment_related_factor: CommentRelatedFactor)
}
