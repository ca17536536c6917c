/*
 * Holds one stored comment as an immutable value. It also provides a toString for logging and an
 * Adapter that groups the column adapters for the fields that are not stored in plain form: the
 * type, author, replyUser and parentComment fields.
 */
package com.tencent.calvaza.ds.read.domain

import com.squareup.sqldelight.ColumnAdapter
import com.tencent.calvaza.ds.read.comment.CommentType
import com.tencent.calvaza.ds.read.comment.dm.User

/**
 * The Long id is separate from commentId. CommentQueries finds rows by the pair of type and
 * commentId, not by id.
 */
public data class Comment(
  public val id: Long,
  public val commentId: String,
  public val type: CommentType,
  public val toCommentId: String,
  public val reviewId: String?,
  public val bookListId: String?,
  public val content: String,
  public val author: User,
  public val replyUser: User?,
  public val parentComment: List<String>,
  public val createTime: Long,
  public val top: Long,
  public val likeCount: Int,
  public val isLike: Boolean,
  public val del: Int,
  public val isLikeOffline: Int,
  public val delOffline: Int
) {
  /**
   * trimMargin strips everything up to each pipe, so every field prints on its own line. Null
   * reviewId, bookListId or replyUser print as null.
   */
  override fun toString(): String = """
  |Comment [
  |  id: $id
  |  commentId: $commentId
  |  type: $type
  |  toCommentId: $toCommentId
  |  reviewId: $reviewId
  |  bookListId: $bookListId
  |  content: $content
  |  author: $author
  |  replyUser: $replyUser
  |  parentComment: $parentComment
  |  createTime: $createTime
  |  top: $top
  |  likeCount: $likeCount
  |  isLike: $isLike
  |  del: $del
  |  isLikeOffline: $isLikeOffline
  |  delOffline: $delOffline
  |]
  """.trimMargin()

  /**
   * Each ColumnAdapter encodes its value to a String and decodes it back. Their types are
   * non-null, so a null replyUser cannot go through replyUserAdapter.
   */
  public class Adapter(
    public val typeAdapter: ColumnAdapter<CommentType, String>,
    public val authorAdapter: ColumnAdapter<User, String>,
    public val replyUserAdapter: ColumnAdapter<User, String>,
    public val parentCommentAdapter: ColumnAdapter<List<String>, String>
  )
}
