/*
 * Internal extension functions that the public ReadDataSourceDatabase companion calls, so callers
 * can get the schema and new instances without seeing the internal implementation class.
 */
@file:JvmName("ReadDataSourceDatabaseImplKt")

package com.tencent.calvaza.ds.db.read.mobiledatasourceread

import com.squareup.sqldelight.db.SqlDriver
import com.tencent.calvaza.ds.db.read.ReadDataSourceDatabase
import com.tencent.calvaza.ds.read.domain.Comment
import com.tencent.calvaza.ds.read.domain.CommentRelatedFactor
import kotlin.reflect.KClass

internal val KClass<ReadDataSourceDatabase>.schema: SqlDriver.Schema
  get() = ReadDataSourceDatabaseImpl.Schema

/**
 * Builds a new implementation on every call from the given driver and adapters; nothing is cached.
 */
internal fun KClass<ReadDataSourceDatabase>.newInstance(
  driver: SqlDriver,
  commentAdapter: Comment.Adapter,
  commentRelatedFactorAdapter: CommentRelatedFactor.Adapter,
): ReadDataSourceDatabase = ReadDataSourceDatabaseImpl(driver, commentAdapter,
    commentRelatedFactorAdapter)
