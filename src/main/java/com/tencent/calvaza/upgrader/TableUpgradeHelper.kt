/*
 * Migrates database tables to new schemas. Each old table is renamed to a _temp copy, the table is
 * recreated, rows are copied back with SQL and the copy is dropped. upgrade937 rebuilds Book and
 * then stores a ListInfo record. upgrade938 rebuilds LectureVidRank and empties OfflineBook by
 * recreating it.
 */
package com.tencent.calvaza.upgrader

import android.util.Log
import com.tencent.moai.database.SQLException
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.model.domain.OfflineBook
import com.tencent.calvaza.store.service.RecommendBannerHomeInfoList
import com.tencent.calvaza.util.WRLog
import moai.storage.Domain

private const val TAG = "OfflineUpgrade"

private const val headBits = -131072
private const val midBits = 8188
private const val tailBits = 0b1

/**
 * Repacks intergrateAttr in every row: bits under headBits shift down five places, bits under
 * midBits shift down one, and the lowest bit stays put. Every row also gets isAutoPay = 1.
 */
private const val sqlUpdateBookAttr = "UPDATE Book SET intergrateAttr = (((intergrateAttr & $headBits) >> 5) | ((intergrateAttr & $midBits) >> 1) | (intergrateAttr & $tailBits)), isAutoPay = 1"

private const val sqlRenameBookTable = "ALTER TABLE %s rename to %s"
private const val sqlMoveData = "INSERT OR IGNORE INTO %s(%s) SELECT %s FROM %s"

private val queryFields = arrayOf("intergrateAttr", "id", "bookId", "author", "title", "cover", "intro", "lastChapterIdx", "price", "format",
        "updateTime", "payType", "maxFreeChapter", "soldout", "bookStatus", "isbn", "publisher", "publishTime", "totalWords", "publishPrice",
        "version", "source", "category", "originalPrice", "presellEndTime", "fromGiftId", "authorVids", "star", "authorvid", "lPushName",
        "relatedBookIds", "bookSize", "totalChapterCount", "offlineStatus", "ispub", "type", "authorWordImage", "mpAuthorName", "cpName",
        "mcardDiscount", "ratingCount", "chapterSize", "theme")


/**
 * Copies back only the Book rows that some ShelfItem references through id=book. INSERT OR IGNORE
 * skips any row that breaks a constraint of the new table.
 */
private val sqlMoveBookData = "INSERT OR IGNORE INTO Book(" + queryFields.joinToString() + ") SELECT " +
        queryFields.joinToString { "A.$it" } + " FROM %s A INNER JOIN ShelfItem B ON A.id=B.book"


private val lectureVidRankFields = arrayOf("intergrateAttr", "id", "bookId", "vid", "rank", "finished", "totalCount",
        "discount", "downloadReviewIds", "soldoutTotalCount", "downloadingReviewIds").joinToString()


fun upgrade937(db: SQLiteDatabase) {
    upgradeTable(db, "Book") { tempTableName ->
        Book.createTable(db)
        db.execSQL(String.format(sqlMoveBookData, tempTableName))
        db.execSQL(sqlUpdateBookAttr)
    }

    // Runs after upgradeTable returns and outside its transaction, so it is written even when the
    // Book rebuild rolled back.
    ListInfo().apply {
        listInfoId = RecommendBannerHomeInfoList.generateListInfoId(0)
        synckey = -1L
    }.updateOrReplace(db)
}

fun upgrade938(db: SQLiteDatabase) {
    upgradeTable(db, "LectureVidRank") { tempTableName ->
        LectureVidRank.createTable(db)
        db.execSQL(String.format(sqlMoveData, "LectureVidRank", lectureVidRankFields, lectureVidRankFields, tempTableName))
    }
    // Drop then create leaves OfflineBook empty under the new schema.
    OfflineBook.dropTable(db)
    OfflineBook.createTable(db)
}

fun upgradeTable(db: SQLiteDatabase, tableName: String, action: (tempTableName: String) -> Unit) {
    val tempTableName = "${tableName}_temp"
    // The rename runs before the transaction, so a later rollback does not undo it. A rename error
    // is only logged, and the action still runs.
    try {
        val sqlRenameBookTableString = String.format(sqlRenameBookTable, tableName, tempTableName)
        db.execSQL(sqlRenameBookTableString)
    } catch (e: SQLException) {
        WRLog.log(Log.WARN, TAG, "rename table $tableName failed:$e")
    }

    db.beginTransactionNonExclusive()
    try {
        val begin = System.currentTimeMillis()

        action(tempTableName)

        Domain.dropTable(db, tempTableName)
        WRLog.log(Log.INFO, TAG, "transform table $tableName success, time:${System.currentTimeMillis() - begin}")
        db.setTransactionSuccessful()
    } catch (e: Exception) {
        WRLog.log(Log.ERROR, TAG, "transform table $tableName error:$e")
    } finally {
        db.endTransaction()
    }
}
