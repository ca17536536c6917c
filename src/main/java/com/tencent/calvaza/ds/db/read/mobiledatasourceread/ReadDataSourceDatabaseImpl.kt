/*
 * Implements the comment database on top of a SQLDelight driver. The nested Schema reports version
 * 1 and creates the Comment and CommentRelatedFactor tables. Each instance keeps the two column
 * adapters and builds one query object per table, passing itself and the same driver to each.
 */
package com.tencent.calvaza.ds.db.read.mobiledatasourceread

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.tencent.calvaza.ds.db.read.ReadDataSourceDatabase
import com.tencent.calvaza.ds.read.domain.Comment
import com.tencent.calvaza.ds.read.domain.CommentRelatedFactor

internal class ReadDataSourceDatabaseImpl(
  driver: SqlDriver,
  internal val commentAdapter: Comment.Adapter,
  internal val commentRelatedFactorAdapter: CommentRelatedFactor.Adapter,
) : TransacterImpl(driver), ReadDataSourceDatabase {
  public object Schema : SqlDriver.Schema {
    public override val version: Int
      get() = 1

    public override fun create(driver: SqlDriver) {
      // trimMargin strips everything up to each leading | before the SQL runs; the null identifier
      // leaves the statement uncached, and the trailing 0 says no parameters are bound.
      // UNIQUE(commentId, type) allows one row per commentId for each type, separate from the
      // autoincrement id. The like, delete and offline flag columns are integers defaulting to 0,
      // and parentComment defaults to empty text.
      driver.execute(null, """
          |CREATE TABLE Comment (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    commentId TEXT NOT NULL,
          |    type TEXT NOT NULL,
          |    toCommentId TEXT NOT NULL,
          |    reviewId TEXT,
          |    bookListId TEXT,
          |    content TEXT NOT NULL,
          |    author TEXT NOT NULL,
          |    replyUser TEXT,
          |    parentComment TEXT NOT NULL DEFAULT "",
          |    createTime INTEGER NOT NULL,
          |    top INTEGER NOT NULL DEFAULT 0,
          |    likeCount INTEGER NOT NULL DEFAULT 0,
          |    isLike INTEGER NOT NULL DEFAULT 0,
          |    del INTEGER NOT NULL DEFAULT 0,
          |    isLikeOffline INTEGER NOT NULL DEFAULT 0,
          |    delOffline INTEGER NOT NULL DEFAULT 0,
          |    UNIQUE(commentId, type)
          |)
          """.trimMargin(), 0)
      // UNIQUE(hostId, type) allows one row per host and type. The comment-list columns are text
      // defaulting to empty, while draftCount, count and hasMore are integers defaulting to 0.
      driver.execute(null, """
          |CREATE TABLE CommentRelatedFactor (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    hostId TEXT NOT NULL,
          |    type TEXT NOT NULL,
          |    subComments TEXT NOT NULL DEFAULT "",
          |    comments TEXT NOT NULL DEFAULT "",
          |    topComments TEXT NOT NULL DEFAULT "",
          |    hotComments TEXT NOT NULL DEFAULT "",
          |    draftComments TEXT NOT NULL DEFAULT "",
          |    draftCount INTEGER NOT NULL DEFAULT 0,
          |    count INTEGER NOT NULL DEFAULT 0,
          |    hasMore INTEGER NOT NULL DEFAULT 0,
          |    UNIQUE(hostId, type)
          |)
          """.trimMargin(), 0)
    }

    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int,
    ) {
    }
  }

  /**
   * Each query object receives this instance as its transacter together with the driver, so their
   * statements and this instance's transactions share one connection source.
   */
  public override val commentQueries: CommentQueriesImpl = CommentQueriesImpl(this, driver)

  public override val commentRelatedFactorQueries: CommentRelatedFactorQueriesImpl =
      CommentRelatedFactorQueriesImpl(this, driver)
}
