/*
 * Records which users are linked as sharers of a book inventory content, with one row per (content
 * id, user id) pair in the BookInventoryContentSharer table. The COLUMNS map feeds both
 * createTable and upgradeTable, and createIndex adds an index on the content column. The relation
 * methods add or remove rows using the ids read from BookInventoryContent and User.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues

import com.tencent.moai.database.sqlite.SQLiteDatabase

import java.util.LinkedHashMap

import kotlin.jvm.JvmStatic

import moai.storage.Domain

object BookInventoryContentSharer {
    const val tableName = "BookInventoryContentSharer"

    //constant variable
    const val fieldNameBookInventoryContent = "BookInventoryContentSharer.bookinventorycontent"
    const val fieldNameBookInventoryContentRaw = "bookinventorycontent"
    const val fieldNameUser = "BookInventoryContentSharer.user"
    const val fieldNameUserRaw = "user"
    const val fieldNameOffline = "BookInventoryContentSharer.offline"
    const val fieldNameOfflineRaw = "offline"
    const val fieldNameErrorCount = "BookInventoryContentSharer.errorCount"
    const val fieldNameErrorCountRaw = "errorCount"

    /**
     * Maps each column name to its SQL type, in insertion order. The entry keyed " " is a table
     * constraint rather than a column. Its "on conflict ignore" makes SQLite drop an insert that
     * repeats an existing (bookinventorycontent, user) pair instead of failing.
     */
    private val COLUMNS: LinkedHashMap<String, String>
    init {
        COLUMNS = LinkedHashMap()
        COLUMNS[fieldNameBookInventoryContentRaw] = "integer"
        COLUMNS[fieldNameUserRaw] = "integer"
        COLUMNS[fieldNameOfflineRaw] = "integer"
        COLUMNS[fieldNameErrorCountRaw] = "integer default 0"
        COLUMNS[" "] = "unique(bookinventorycontent, user) on conflict ignore"
    }

    /**
     * Inserts only the two ids, so offline is stored as null and errorCount takes its default of
     * 0. The other addRelation overload writes the same row with its arguments swapped.
     */
    @JvmStatic
    fun addRelation(db: SQLiteDatabase, bookinventorycontent: BookInventoryContent, user: User) {
        val cv = ContentValues()
        cv.put(fieldNameBookInventoryContentRaw, bookinventorycontent.id)
        cv.put(fieldNameUserRaw, user.getId())

        db.insert(tableName, null, cv)
    }


    @JvmStatic
    fun createIndex(db: SQLiteDatabase) {
        // SQLite identifiers ignore case, so bookInventoryContent here names the
        // bookinventorycontent column. The index covers the "bookinventorycontent = ?" clause used
        // by the per-content delete.
        db.execSQL("create index if not exists bookInventorySharer_bookInventory_index on BookInventoryContentSharer(bookInventoryContent)")
    }

    @JvmStatic
    fun createTable(db: SQLiteDatabase) {
        Domain.createTable(db, tableName, COLUMNS)
    }

    @JvmStatic
    fun deleteRelation(db: SQLiteDatabase, obj: BookInventoryContent) {
        val whereClause = fieldNameBookInventoryContentRaw + " = ?"
        val whereArgs = arrayOf<String>(obj.id.toString())
        db.delete(tableName, whereClause, whereArgs)
    }

    @JvmStatic
    fun deleteRelation(db: SQLiteDatabase, obj: User) {
        val whereClause = fieldNameUserRaw + " = ?"
        val whereArgs = arrayOf<String>(obj.getId().toString())
        db.delete(tableName, whereClause, whereArgs)
    }

    /**
     * Removes a single pair. The ids are bound as strings to the ? placeholders in the same order
     * as the clause: content first, then user.
     */
    @JvmStatic
    fun deleteRelation(db: SQLiteDatabase, user: User, bookinventorycontent: BookInventoryContent) {
        val whereClause = fieldNameBookInventoryContentRaw + " = ?" + " AND " + fieldNameUserRaw + " = ?"
        val whereArgs = arrayOf<String>(bookinventorycontent.id.toString(), user.getId().toString())
        db.delete(tableName, whereClause, whereArgs)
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
    fun addRelation(db: SQLiteDatabase, user: User, bookinventorycontent: BookInventoryContent) {
        val cv = ContentValues()
        cv.put(fieldNameBookInventoryContentRaw, bookinventorycontent.id)
        cv.put(fieldNameUserRaw, user.getId())

        db.insert(tableName, null, cv)
    }
}
