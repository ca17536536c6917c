/*
 * Records which users are linked to a book inventory content, with one row per (content id, user
 * id) pair in the BookInventoryContentUser table. Table creation and upgrade both go through the
 * shared COLUMNS map, and createIndex adds an index on the content column. Rows are inserted or
 * deleted using the ids taken from BookInventoryContent and User.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues

import com.tencent.moai.database.sqlite.SQLiteDatabase

import java.util.LinkedHashMap

import kotlin.jvm.JvmStatic

import moai.storage.Domain

object BookInventoryContentUser {
    const val tableName = "BookInventoryContentUser"

    //constant variable
    const val fieldNameBookInventoryContent = "BookInventoryContentUser.bookinventorycontent"
    const val fieldNameBookInventoryContentRaw = "bookinventorycontent"
    const val fieldNameUser = "BookInventoryContentUser.user"
    const val fieldNameUserRaw = "user"
    const val fieldNameOffline = "BookInventoryContentUser.offline"
    const val fieldNameOfflineRaw = "offline"
    const val fieldNameErrorCount = "BookInventoryContentUser.errorCount"
    const val fieldNameErrorCountRaw = "errorCount"

    /**
     * Maps each column name to its SQL type, in order. The key " " carries a table-level unique
     * constraint, and "on conflict ignore" makes SQLite silently skip an insert of a pair that is
     * already stored.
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
     * Writes only the content and user ids, so offline is left null and errorCount falls back to
     * its default of 0. The overload taking (user, content) inserts the identical row.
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
        // Identifiers are case-insensitive in SQLite, so this indexes the bookinventorycontent
        // column. "if not exists" lets the call be repeated without error.
        db.execSQL(
            "create index if not exists bookInventoryLiker_bookInventory_index" +
            " on BookInventoryContentUser(bookInventoryContent)")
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
     * Deletes exactly one pair. The whereArgs order must follow the clause, so the content id
     * comes before the user id even though the parameters list the user first.
     */
    @JvmStatic
    fun deleteRelation(db: SQLiteDatabase, user: User, bookinventorycontent: BookInventoryContent) {
        val whereClause = fieldNameBookInventoryContentRaw + " = ?" + " AND " +
                fieldNameUserRaw + " = ?"
        val whereArgs = arrayOf<String>(bookinventorycontent.id.toString(),
                user.getId().toString())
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
