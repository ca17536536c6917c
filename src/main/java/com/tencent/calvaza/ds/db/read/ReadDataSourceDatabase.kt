/*
 * Public entry point for the comment database. Schema and invoke both forward to internal
 * extension functions on this interface's KClass, which hand back the implementation's schema
 * object and a new implementation. An instance exposes one query object per table and transactions
 * through Transacter.
 */
package com.tencent.calvaza.ds.db.read

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import com.tencent.calvaza.ds.db.read.mobiledatasourceread.newInstance
import com.tencent.calvaza.ds.db.read.mobiledatasourceread.schema
import com.tencent.calvaza.ds.read.domain.Comment
import com.tencent.calvaza.ds.read.domain.CommentQueries
import com.tencent.calvaza.ds.read.domain.CommentRelatedFactor
import com.tencent.calvaza.ds.read.domain.CommentRelatedFactorQueries

public interface ReadDataSourceDatabase : Transacter {
  public val commentQueries: CommentQueries

  public val commentRelatedFactorQueries: CommentRelatedFactorQueries

  public companion object {
    public val Schema: SqlDriver.Schema
      get() = ReadDataSourceDatabase::class.schema

    /**
     * Both column adapters are required and are passed to the implementation unchanged.
     */
    public operator fun invoke(
      driver: SqlDriver,
      commentAdapter: Comment.Adapter,
      commentRelatedFactorAdapter: CommentRelatedFactor.Adapter,
    ): ReadDataSourceDatabase = ReadDataSourceDatabase::class.newInstance(
      driver,
      commentAdapter,
      commentRelatedFactorAdapter,
    )
  }
}
