/*
 * Keeps a SQLite link table that joins PresentDetail ids to PresentReceiveInfo ids, with extra
 * offline and errorCount columns. Creating, upgrading and dropping the table go through Domain
 * with the COLUMNS map. Links are added and removed directly with db.insert and db.delete. Because
 * of the unique constraint, inserting the same pair twice leaves a single row.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import com.tencent.moai.database.sqlite.SQLiteDatabase
import moai.storage.Domain

object PresentDetailPresentReceiveInfo {
    /**
     * Each prefixed name puts the table name before a column, and the matching Raw constant is the
     * bare column name used in the schema.
     */
    const val fieldNameErrorCount = "PresentDetailPresentReceiveInfo.errorCount"

    const val fieldNameErrorCountRaw = "errorCount"

    const val fieldNameOffline = "PresentDetailPresentReceiveInfo.offline"

    const val fieldNameOfflineRaw = "offline"

    const val fieldNamePresentDetail = "PresentDetailPresentReceiveInfo.presentdetail"

    const val fieldNamePresentDetailRaw = "presentdetail"

    const val fieldNamePresentReceiveInfo = "PresentDetailPresentReceiveInfo.presentreceiveinfo"

    const val fieldNamePresentReceiveInfoRaw = "presentreceiveinfo"

    const val tableName = "PresentDetailPresentReceiveInfo"

    /**
     * The insertion order of this LinkedHashMap sets the column order that is handed to
     * Domain.createTable and Domain.upgradeTable.
     */
    private val COLUMNS = LinkedHashMap<String, String>()

    init {
        COLUMNS.put("presentdetail", "integer")
        COLUMNS.put("presentreceiveinfo", "integer")
        COLUMNS.put("offline", "integer")
        COLUMNS.put("errorCount", "integer default 0")
        // Table-level constraint rather than a real column
        COLUMNS.put(" ", "unique(presentdetail, presentreceiveinfo) on conflict ignore")
    }

    @JvmStatic
    fun addRelation(db: SQLiteDatabase, presentdetail: PresentDetail, presentreceiveinfo: PresentReceiveInfo) {
        val contentValues = ContentValues()
        contentValues.put("presentdetail", presentdetail.id)
        contentValues.put("presentreceiveinfo", presentreceiveinfo.id)
        // Only the two ids are written, so offline stays null and errorCount takes its default of
        // 0. A pair that already exists is dropped by the on conflict ignore constraint.
        db.insert(tableName, null, contentValues)
    }

    @JvmStatic
    fun createIndex(db: SQLiteDatabase) {
    }

    @JvmStatic
    fun createTable(db: SQLiteDatabase) {
        Domain.createTable(db, tableName, COLUMNS)
    }

    @JvmStatic
    fun deleteRelation(db: SQLiteDatabase, obj: PresentDetail) {
        // Removes every link of this PresentDetail, whichever PresentReceiveInfo it points to.
        db.delete(tableName,
                "presentdetail = ?",
                arrayOf(obj.id.toString()))
    }

    @JvmStatic
    fun deleteRelation(db: SQLiteDatabase, presentreceiveinfo: PresentReceiveInfo, presentdetail: PresentDetail) {
        db.delete(tableName, "presentdetail = ? AND presentreceiveinfo = ?",
                arrayOf(presentdetail.id.toString(), presentreceiveinfo.id.toString()))
    }

    @JvmStatic
    fun deleteRelation(db: SQLiteDatabase, obj: PresentReceiveInfo) {
        db.delete(tableName,
                "presentreceiveinfo = ?",
                arrayOf(obj.id.toString()))
    }

    @JvmStatic
    fun dropTable(db: SQLiteDatabase) {
        Domain.dropTable(db, tableName)
    }

    @JvmStatic
    fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
        return Domain.upgradeTable(db, tableName, COLUMNS)
    }

    @JvmStatic
    fun addRelation(db: SQLiteDatabase, presentreceiveinfo: PresentReceiveInfo, presentdetail: PresentDetail) {
        // Does the same insert as the other addRelation overload, with the two arguments in
        // reverse order.
        val contentValues = ContentValues()
        contentValues.put("presentdetail", presentdetail.id)
        contentValues.put("presentreceiveinfo", presentreceiveinfo.id)
        db.insert(tableName, null, contentValues)
    }
}
