/*
 * Implements the combined read database by wrapping a ReadDataSourceDatabase on the same driver
 * and exposing its two query objects. Enum columns go through EnumColumnAdapter, user columns
 * through User.adapter, and list columns through StringListAdapter. The nested Schema forwards
 * version, creation and migration to the read database's schema, so the combined database always
 * reports that schema's version.
 */
package com.tencent.calvaza.ds.db

import com.squareup.sqldelight.EnumColumnAdapter
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.tencent.calvaza.ds.db.read.ReadDataSourceDatabase
import com.tencent.calvaza.ds.read.comment.CommentRelatedFactorType
import com.tencent.calvaza.ds.read.comment.CommentType
import com.tencent.calvaza.ds.read.comment.dm.User
import com.tencent.calvaza.ds.read.domain.Comment
import com.tencent.calvaza.ds.read.domain.CommentQueries
import com.tencent.calvaza.ds.read.domain.CommentRelatedFactor
import com.tencent.calvaza.ds.read.domain.CommentRelatedFactorQueries

internal class CombineReadDatabaseImp(
    driver: SqlDriver,
) : TransacterImpl(driver), CombineReadDatabase {

    /**
     * This uses the same driver that TransacterImpl gets, so transactions opened here and the
     * wrapped queries go through one driver.
     */
    private val readDatabase = ReadDataSourceDatabase(
        driver = driver,
        commentAdapter = Comment.Adapter(
            typeAdapter = EnumColumnAdapter<CommentType>(),
            authorAdapter = User.adapter,
            replyUserAdapter = User.adapter,
            parentCommentAdapter = StringListAdapter
        ),
        commentRelatedFactorAdapter = CommentRelatedFactor.Adapter(
            typeAdapter = EnumColumnAdapter<CommentRelatedFactorType>(),
            subCommentsAdapter = StringListAdapter,
            commentsAdapter = StringListAdapter,
            topCommentsAdapter = StringListAdapter,
            hotCommentsAdapter = StringListAdapter,
            draftCommentsAdapter = StringListAdapter
        ),
    )


    /**
     * Each query object is read once at construction, and every later access returns that same
     * instance.
     */
    override val commentQueries: CommentQueries = readDatabase.commentQueries
    override val commentRelatedFactorQueries: CommentRelatedFactorQueries =
        readDatabase.commentRelatedFactorQueries



    object Schema : SqlDriver.Schema {

        override val version: Int
            get() = ReadDataSourceDatabase.Schema.version

        override fun create(driver: SqlDriver) {
            ReadDataSourceDatabase.Schema.create(driver)
        }


        /**
         * Both version numbers are passed through unchanged, so only the read schema decides which
         * steps run between them.
         */
        override fun migrate(
            driver: SqlDriver,
            oldVersion: Int,
            newVersion: Int
        ) {
            ReadDataSourceDatabase.Schema.migrate(driver, oldVersion, newVersion)
        }
    }
}
