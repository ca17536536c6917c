/*
 * Declares the database operations on comment rows. replace writes a whole Comment, three update
 * methods change single int fields, and the select methods read rows back as Query objects. Every
 * update and select is keyed on the pair of CommentType and commentId, not on the Long id.
 * Extending Transacter lets callers group several of these calls in one transaction. Reads return
 * a Query, so no row is fetched until the caller executes it.
 */
package com.tencent.calvaza.ds.read.domain

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import com.tencent.calvaza.ds.read.comment.CommentType
import com.tencent.calvaza.ds.read.comment.dm.User

public interface CommentQueries : Transacter {
  public fun replace(comment: Comment): Unit

  public fun updateIsLikeOffline(
    isLikeOffline: Int,
    type: CommentType,
    commentId: String,
  ): Unit

  public fun updateDelOffline(
    delOffline: Int,
    type: CommentType,
    commentId: String,
  ): Unit

  /**
   * Unlike the other two updates, this one takes a second int, del_, after the key arguments.
   */
  public fun updateDelState(
    del: Int,
    type: CommentType,
    commentId: String,
    del_: Int,
  ): Unit

  /**
   * The mapper gets every column already decoded, in the same order as Comment's fields. This lets
   * callers build any T without creating a Comment first.
   */
  public fun <T: Any> select(
    type: CommentType,
    commentId: Collection<String>,
    mapper: (
      id: Long,
      commentId: String,
      type: CommentType,
      toCommentId: String,
      reviewId: String?,
      bookListId: String?,
      content: String,
      author: User,
      replyUser: User?,
      parentComment: List<String>,
      createTime: Long,
      top: Long,
      likeCount: Int,
      isLike: Boolean,
      del: Int,
      isLikeOffline: Int,
      delOffline: Int
    ) -> T,
  ): Query<T>

  /**
   * Same lookup as the mapper form, but each row becomes a Comment.
   */
  public fun select(type: CommentType, commentId: Collection<String>): Query<Comment>

  /**
   * Matches one commentId. The Query can still yield no row, so callers must handle that case when
   * executing it.
   */
  public fun <T: Any> selectOne(
    type: CommentType,
    commentId: String,
    mapper: (
      id: Long,
      commentId: String,
      type: CommentType,
      toCommentId: String,
      reviewId: String?,
      bookListId: String?,
      content: String,
      author: User,
      replyUser: User?,
      parentComment: List<String>,
      createTime: Long,
      top: Long,
      likeCount: Int,
      isLike: Boolean,
      del: Int,
      isLikeOffline: Int,
      delOffline: Int
    ) -> T,
  ): Query<T>

  public fun selectOne(type: CommentType, commentId: String): Query<Comment>

  /**
   * Yields only the Long id for the type and commentId key. It is empty when no row matches.
   */
  public fun selectId(type: CommentType, commentId: String): Query<Long>
}
