/*
 * Stores and reads rows of the Comment table through a SqlDriver, implementing CommentQueries.
 * Writes (a full-row replace and three single-column updates) turn type, author, replyUser and
 * parentComment into strings through the adapters on database.commentAdapter, and reads decode
 * them back. Reads return Query objects whose SQL runs only when execute() is called. Creating
 * such a query adds it to one of three listener lists, and every write calls notifyQueries with
 * all three lists so live queries re-run after any change.
 */
package com.tencent.calvaza.ds.db.read.mobiledatasourceread

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import com.tencent.calvaza.ds.read.comment.CommentType
import com.tencent.calvaza.ds.read.comment.dm.User
import com.tencent.calvaza.ds.read.domain.Comment
import com.tencent.calvaza.ds.read.domain.CommentQueries

/**
 * Inherits transaction support and notifyQueries from TransacterImpl. It shares the driver with
 * the ReadDataSourceDatabaseImpl whose adapters it uses.
 */
internal class CommentQueriesImpl(
  private val database: ReadDataSourceDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), CommentQueries {
  /**
   * Listeners for queries built by selectOne. A copy-on-write list lets listeners be added or
   * removed while a notification iterates over it.
   */
  internal val selectOne: MutableList<Query<*>> = copyOnWriteList()

  internal val select: MutableList<Query<*>> = copyOnWriteList()

  internal val selectId: MutableList<Query<*>> = copyOnWriteList()

  /**
   * With SQLite REPLACE, a row that breaks a uniqueness constraint is deleted and this one is
   * inserted. The columns id, delOffline and isLikeOffline are not in the column list, so a
   * replaced row does not keep their old values.
   */
  public override fun replace(comment: Comment) {
    driver.execute(-272248496, """REPLACE INTO Comment(commentId, type, toCommentId, reviewId, bookListId, content, author, replyUser, parentComment, createTime, top, likeCount, isLike, del) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 14) {
          bindString(1, comment.commentId)
          bindString(2, database.commentAdapter.typeAdapter.encode(comment.type))
          bindString(3, comment.toCommentId)
          bindString(4, comment.reviewId)
          bindString(5, comment.bookListId)
          bindString(6, comment.content)
          bindString(7, database.commentAdapter.authorAdapter.encode(comment.author))
          // A missing replyUser is bound as SQL NULL instead of being passed to the adapter, which
          // matches the nullable decode in the select mappers.
          bindString(8, comment.replyUser?.let { database.commentAdapter.replyUserAdapter.encode(it) })
          bindString(9, database.commentAdapter.parentCommentAdapter.encode(comment.parentComment))
          bindLong(10, comment.createTime)
          bindLong(11, comment.top)
          bindLong(12, comment.likeCount.toLong())
          // The Boolean is stored as 1 or 0. The mappers read it back as true only when the value
          // equals 1.
          bindLong(13, if (comment.isLike) 1L else 0L)
          bindLong(14, comment.del.toLong())
        }
    // All three listener lists are notified because the written row can appear in any of the
    // select, selectOne or selectId results.
    notifyQueries(-272248496) { database.commentQueries.selectOne +
        database.commentQueries.selectId + database.commentQueries.select }
  }

  public override fun updateDelOffline(
    delOffline: Int,
    type: CommentType,
    commentId: String
  ) {
    // Only the delOffline column is changed. The row is matched by the encoded type together with
    // commentId.
    driver.execute(-1934651931, """UPDATE Comment SET delOffline = ? WHERE type = ? AND commentId = ?""",
        3) {
          bindLong(1, delOffline.toLong())
          bindString(2, database.commentAdapter.typeAdapter.encode(type))
          bindString(3, commentId)
        }
    notifyQueries(-1934651931) { database.commentQueries.selectOne +
        database.commentQueries.selectId + database.commentQueries.select }
  }

  public override fun updateDelState(
    del: Int,
    type: CommentType,
    commentId: String,
    del_: Int
  ) {
    // The extra condition skips rows whose current del already equals del_. For example,
    // updateDelState(2, t, "c", 1) sets del to 2 unless the row's del is 1. Listeners are notified
    // even when no row matched.
    driver.execute(-1450418925, """UPDATE Comment SET del = ? WHERE type = ? AND commentId = ? AND del != ?""",
        4) {
          bindLong(1, del.toLong())
          bindString(2, database.commentAdapter.typeAdapter.encode(type))
          bindString(3, commentId)
          bindLong(4, del_.toLong())
        }
    notifyQueries(-1450418925) { database.commentQueries.selectOne +
        database.commentQueries.selectId + database.commentQueries.select }
  }

  public override fun updateIsLikeOffline(
    isLikeOffline: Int,
    type: CommentType,
    commentId: String
  ) {
    // The same matching as updateDelOffline, but isLikeOffline is set. The Int is widened to Long
    // because the driver binds integers as Long.
    driver.execute(-2106817259, """UPDATE Comment SET isLikeOffline = ? WHERE type = ? AND commentId = ?""",
        3) {
          bindLong(1, isLikeOffline.toLong())
          bindString(2, database.commentAdapter.typeAdapter.encode(type))
          bindString(3, commentId)
        }
    notifyQueries(-2106817259) { database.commentQueries.selectOne +
        database.commentQueries.selectId + database.commentQueries.select }
  }

  /**
   * The mapper receives columns by position 0 to 16, so it relies on SELECT * returning id,
   * commentId, type, and so on in table order. A NULL in a column read with !! throws
   * NullPointerException when the row is mapped.
   */
  public override fun <T : Any> select(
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
      delOffline: Int,
      isLikeOffline: Int,
    ) -> T
  ): Query<T> = SelectQuery(type, commentId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      database.commentAdapter.typeAdapter.decode(cursor.getString(2)!!),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)!!,
      database.commentAdapter.authorAdapter.decode(cursor.getString(7)!!),
      cursor.getString(8)?.let { database.commentAdapter.replyUserAdapter.decode(it) },
      database.commentAdapter.parentCommentAdapter.decode(cursor.getString(9)!!),
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!.toInt(),
      cursor.getLong(13)!! == 1L,
      cursor.getLong(14)!!.toInt(),
      cursor.getLong(15)!!.toInt(),
      cursor.getLong(16)!!.toInt()
    )
  }

  /**
   * Convenience overload that maps each row straight into a Comment with the same field order.
   */
  public override fun select(type: CommentType, commentId: Collection<String>): Query<Comment> =
      select(type, commentId) { id, commentId_, type_, toCommentId, reviewId, bookListId, content, author,
      replyUser, parentComment, createTime, top, likeCount, isLike, del, delOffline, isLikeOffline ->
    Comment(id, commentId_, type_, toCommentId, reviewId, bookListId, content, author, replyUser,
        parentComment, createTime, top, likeCount, isLike, del, delOffline, isLikeOffline)
  }

  /**
   * Same positional mapping as select, but it runs against a single commentId.
   */
  public override fun <T : Any> selectOne(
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
      delOffline: Int,
      isLikeOffline: Int,
    ) -> T
  ): Query<T> = SelectOneQuery(type, commentId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      database.commentAdapter.typeAdapter.decode(cursor.getString(2)!!),
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)!!,
      database.commentAdapter.authorAdapter.decode(cursor.getString(7)!!),
      cursor.getString(8)?.let { database.commentAdapter.replyUserAdapter.decode(it) },
      database.commentAdapter.parentCommentAdapter.decode(cursor.getString(9)!!),
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!.toInt(),
      cursor.getLong(13)!! == 1L,
      cursor.getLong(14)!!.toInt(),
      cursor.getLong(15)!!.toInt(),
      cursor.getLong(16)!!.toInt()
    )
  }

  public override fun selectOne(type: CommentType, commentId: String): Query<Comment> =
      selectOne(type, commentId) { id, commentId_, type_, toCommentId, reviewId, bookListId, content, author,
      replyUser, parentComment, createTime, top, likeCount, isLike, del, delOffline, isLikeOffline ->
    Comment(id, commentId_, type_, toCommentId, reviewId, bookListId, content, author, replyUser,
        parentComment, createTime, top, likeCount, isLike, del, delOffline, isLikeOffline)
  }

  /**
   * Reads only the id column. Column 0 is therefore the id, and a NULL there throws.
   */
  public override fun selectId(type: CommentType, commentId: String): Query<Long> =
      SelectIdQuery(type, commentId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Passing select to the Query constructor registers this query in that listener list, so writes
   * re-run it.
   */
  private inner class SelectQuery<out T : Any>(
    public val type: CommentType,
    public val commentId: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(select, mapper) {
    public override fun execute(): SqlCursor {
      // The IN list needs one placeholder per id. For three ids it becomes "(?, ?, ?)", giving
      // four arguments in total including type.
      val commentIdIndexes = createArguments(count = commentId.size)
      // The identifier is null because the SQL text changes with the number of ids, so no single
      // statement can be reused for every size.
      return driver.executeQuery(null, """SELECT * FROM Comment WHERE type = ? AND commentId IN $commentIdIndexes""",
          1 + commentId.size) {
        bindString(1, database.commentAdapter.typeAdapter.encode(type))
        // The type is bound at index 1, so the ids start at 2. With ids a, b and c they take
        // indexes 2, 3 and 4.
        var commentIdIndex = 2
        commentId.forEach {
          bindString(commentIdIndex++, it)
        }
      }
    }

    public override fun toString(): String = "Comment.sq:select"
  }

  private inner class SelectOneQuery<out T : Any>(
    public val type: CommentType,
    public val commentId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectOne, mapper) {
    /**
     * The SQL text is fixed, so a constant identifier lets the driver reuse the prepared statement
     * across executions.
     */
    public override fun execute(): SqlCursor =
        driver.executeQuery(-898369690, """SELECT * FROM Comment WHERE type = ? AND commentId = ?""", 2) {
      bindString(1, database.commentAdapter.typeAdapter.encode(type))
      bindString(2, commentId)
    }

    public override fun toString(): String = "Comment.sq:selectOne"
  }

  private inner class SelectIdQuery<out T : Any>(
    public val type: CommentType,
    public val commentId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectId, mapper) {
    /**
     * Selects only id, which is why the SelectIdQuery mapper reads column 0 alone.
     */
    public override fun execute(): SqlCursor =
        driver.executeQuery(1772135451, """SELECT id FROM Comment WHERE type = ? AND commentId = ?""", 2) {
      bindString(1, database.commentAdapter.typeAdapter.encode(type))
      bindString(2, commentId)
    }

    public override fun toString(): String = "Comment.sq:selectId"
  }
}
