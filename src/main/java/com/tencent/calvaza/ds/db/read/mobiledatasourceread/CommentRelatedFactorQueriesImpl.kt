/*
 * Reads and writes CommentRelatedFactor rows, keyed by type and host id, through a SqlDriver. The
 * read paths build Query objects: execute runs the SQL, and a mapper decodes each cursor row,
 * turning stored strings back into the type and comment-id lists through the database's
 * commentRelatedFactorAdapter. The writes encode fields with those same adapters. They then pass
 * both listener lists to notifyQueries, so queries built from selectOne or select learn that their
 * results may have changed.
 */
package com.tencent.calvaza.ds.db.read.mobiledatasourceread

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import com.tencent.calvaza.ds.read.comment.CommentRelatedFactorType
import com.tencent.calvaza.ds.read.domain.CommentRelatedFactor
import com.tencent.calvaza.ds.read.domain.CommentRelatedFactorQueries

/**
 * Transaction support comes from TransacterImpl over the same driver the queries below use.
 */
internal class CommentRelatedFactorQueriesImpl(
  private val database: ReadDataSourceDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), CommentRelatedFactorQueries {
  /**
   * Listener list handed to each SelectOneQuery; writes pass it to notifyQueries so those queries
   * can re-run.
   */
  internal val selectOne: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Plays the same role as selectOne, for the SelectQuery instances built by select.
   */
  internal val select: MutableList<Query<*>> = copyOnWriteList()

  /**
   * The mapper reads columns by position 0 to 10, so it depends on SELECT * returning columns in
   * this order. Each column is read with !!, so a NULL in any of them throws. hasMore is true only
   * when the stored value is exactly 1. count and draftCount are narrowed from Long with toInt.
   */
  override fun <T : Any> selectOne(
    type: CommentRelatedFactorType,
    hostId: String,
    mapper: (
      id: Long,
      hostId: String,
      type: CommentRelatedFactorType,
      subComments: List<String>,
      comments: List<String>,
      topComments: List<String>,
      hotComments: List<String>,
      draftComments: List<String>,
      count: Int,
      draftCount: Int,
      hasMore: Boolean,
    ) -> T,
  ): Query<T> = SelectOneQuery(type, hostId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      database.commentRelatedFactorAdapter.typeAdapter.decode(cursor.getString(2)!!),
      database.commentRelatedFactorAdapter.subCommentsAdapter.decode(cursor.getString(3)!!),
      database.commentRelatedFactorAdapter.commentsAdapter.decode(cursor.getString(4)!!),
      database.commentRelatedFactorAdapter.topCommentsAdapter.decode(cursor.getString(5)!!),
      database.commentRelatedFactorAdapter.hotCommentsAdapter.decode(cursor.getString(6)!!),
      database.commentRelatedFactorAdapter.draftCommentsAdapter.decode(cursor.getString(7)!!),
      cursor.getLong(8)!!.toInt(),
      cursor.getLong(9)!!.toInt(),
      cursor.getLong(10)!! == 1L
    )
  }

  /**
   * Maps each row straight into a CommentRelatedFactor, keeping the argument order of the generic
   * version.
   */
  override fun selectOne(type: CommentRelatedFactorType, hostId: String): Query<CommentRelatedFactor>
      = selectOne(type, hostId) { id, hostId_, type_, subComments, comments, topComments, hotComments, draftComments, count, draftCount, hasMore ->
    CommentRelatedFactor(
      id,
      hostId_,
      type_,
      subComments,
      comments,
      topComments,
      hotComments,
      draftComments,
      count,
      draftCount,
      hasMore
    )
  }

  /**
   * Only seven columns are bound. Under SQLite REPLACE, a row that conflicts on a unique key is
   * deleted and reinserted, so subComments, draftComments and draftCount are not carried over from
   * it. hasMore is stored as 1 or 0 to match the == 1L check on read.
   */
  override fun replace(factor: CommentRelatedFactor) {
    driver.execute(1495497218, """REPLACE INTO CommentRelatedFactor(hostId, type, comments, topComments, hotComments, count, hasMore) VALUES (?, ?, ?, ?, ?, ?, ?)""", 7) {
          bindString(1, factor.hostId)
          bindString(2, database.commentRelatedFactorAdapter.typeAdapter.encode(factor.type))
          bindString(3, database.commentRelatedFactorAdapter.commentsAdapter.encode(factor.comments))
          bindString(4, database.commentRelatedFactorAdapter.topCommentsAdapter.encode(factor.topComments))
          bindString(5, database.commentRelatedFactorAdapter.hotCommentsAdapter.encode(factor.hotComments))
          bindLong(6, factor.count.toLong())
          bindLong(7, if (factor.hasMore) 1L else 0L)
        }
    // Both lists are notified because either kind of query may cover the row just written.
    notifyQueries(1495497218, {database.commentRelatedFactorQueries.select + database.commentRelatedFactorQueries.selectOne})
  }

  /**
   * Writes only the sub-comment side of a factor. comments, topComments, hotComments,
   * draftComments and draftCount are left out of the statement, with the same REPLACE behavior as
   * replace.
   */
  override fun replaceSubComments(factor: CommentRelatedFactor) {
    driver.execute(-385156878, """REPLACE INTO CommentRelatedFactor(hostId, type, subComments, count, hasMore) VALUES (?, ?, ?, ?, ?)""", 5) {
          bindString(1, factor.hostId)
          bindString(2, database.commentRelatedFactorAdapter.typeAdapter.encode(factor.type))
          bindString(3, database.commentRelatedFactorAdapter.subCommentsAdapter.encode(factor.subComments))
          bindLong(4, factor.count.toLong())
          bindLong(5, if (factor.hasMore) 1L else 0L)
        }
    notifyQueries(-385156878, {database.commentRelatedFactorQueries.select + database.commentRelatedFactorQueries.selectOne})
  }

  /**
   * Uses the same column decoding as selectOne, applied to every row whose hostId is in the
   * collection.
   */
  override fun <T : Any> select(
    type: CommentRelatedFactorType,
    hostId: Collection<String>,
    mapper: (
      id: Long,
      hostId: String,
      type: CommentRelatedFactorType,
      subComments: List<String>,
      comments: List<String>,
      topComments: List<String>,
      hotComments: List<String>,
      draftComments: List<String>,
      count: Int,
      draftCount: Int,
      hasMore: Boolean,
    ) -> T,
  ): Query<T> = SelectQuery(type, hostId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      database.commentRelatedFactorAdapter.typeAdapter.decode(cursor.getString(2)!!),
      database.commentRelatedFactorAdapter.subCommentsAdapter.decode(cursor.getString(3)!!),
      database.commentRelatedFactorAdapter.commentsAdapter.decode(cursor.getString(4)!!),
      database.commentRelatedFactorAdapter.topCommentsAdapter.decode(cursor.getString(5)!!),
      database.commentRelatedFactorAdapter.hotCommentsAdapter.decode(cursor.getString(6)!!),
      database.commentRelatedFactorAdapter.draftCommentsAdapter.decode(cursor.getString(7)!!),
      cursor.getLong(8)!!.toInt(),
      cursor.getLong(9)!!.toInt(),
      cursor.getLong(10)!! == 1L
    )
  }

  override fun select(type: CommentRelatedFactorType, hostId: Collection<String>): Query<CommentRelatedFactor>
      = select(type, hostId) { id, hostId_, type_, subComments, comments, topComments, hotComments, draftComments, count, draftCount, hasMore ->
    CommentRelatedFactor(
      id,
      hostId_,
      type_,
      subComments,
      comments,
      topComments,
      hotComments,
      draftComments,
      count,
      draftCount,
      hasMore
    )
  }

  /**
   * Keeps the arguments so that each re-execution after a notification binds the same type and
   * hostId.
   */
  private inner class SelectOneQuery<out T : Any>(
    public val type: CommentRelatedFactorType,
    public val hostId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectOne, mapper) {
    /**
     * The type is encoded through the typeAdapter used by the writes, so the bound value takes the
     * form they store.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1393179544, """SELECT * FROM CommentRelatedFactor WHERE type = ? AND hostId = ?""", 2) {
          bindString(1, database.commentRelatedFactorAdapter.typeAdapter.encode(type))
          bindString(2, hostId)
        }

    override fun toString(): String = "CommentRelatedFactor.sq:selectOne"
  }

  private inner class SelectQuery<out T : Any>(
    public val type: CommentRelatedFactorType,
    public val hostId: Collection<String>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(select, mapper) {
    /**
     * The SQL text depends on how many host ids there are. It is therefore built on each execute
     * and passed with a null identifier instead of a fixed one.
     */
    override fun execute(): SqlCursor {
      // createArguments yields a parenthesised list of that many placeholders, e.g. three host ids
      // give (?, ?, ?).
      val hostIdIndexes = createArguments(count = hostId.size)
      // The parameter count is the number of host ids plus one for the type. With three host ids
      // there are four parameters, bound at positions 1 to 4.
      return driver.executeQuery(null, """SELECT * FROM CommentRelatedFactor WHERE type = ? AND hostId IN $hostIdIndexes""", hostId.size + 1) {
            bindString(1, database.commentRelatedFactorAdapter.typeAdapter.encode(type))
            // host ids follow the type parameter, starting at index 2
            hostId.forEachIndexed { index, hostId_ ->
              bindString(index + 2, hostId_)
            }
          }
    }

    /**
     * Label used when the query is printed.
     */
    override fun toString(): String = "CommentRelatedFactor.sq:select"
  }
}
