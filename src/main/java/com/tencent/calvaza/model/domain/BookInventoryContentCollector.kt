/*
 * Holds the schema and helpers for a link table that pairs BookInventoryContent ids with User ids,
 * with no entity class of its own. Rows are written and removed directly through SQLiteDatabase
 * using the ids of the objects passed in, and the table must exist before any relation call.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import com.tencent.moai.database.sqlite.SQLiteDatabase
import moai.storage.Domain

object BookInventoryContentCollector {
    const val tableName = "BookInventoryContentCollector"
    //fields begin

    const val fieldNameBookInventoryContent = "BookInventoryContentCollector.bookinventorycontent"
    const val fieldNameBookInventoryContentRaw = "bookinventorycontent"

    const val fieldNameUser = "BookInventoryContentCollector.user"
    const val fieldNameUserRaw = "user"

    const val fieldNameOffline = "BookInventoryContentCollector.offline"
    const val fieldNameOfflineRaw = "offline"

    const val fieldNameErrorCount = "BookInventoryContentCollector.errorCount"
    const val fieldNameErrorCountRaw = "errorCount"

    //fields end

    //create table bookInventoryContent sql
    private val COLUMNS = LinkedHashMap<String, String>()

    init {
        COLUMNS[fieldNameBookInventoryContentRaw] = "integer"
        COLUMNS[fieldNameUserRaw] = "integer"
        COLUMNS[fieldNameOfflineRaw] = "integer"
        COLUMNS[fieldNameErrorCountRaw] = "integer default 0"
        // The blank key carries a table constraint instead of a column type. Each content/user
        // pair can appear only once, and SQLite's on conflict ignore turns a repeated addRelation
        // for the same pair into a no-op instead of an error.
        COLUMNS[" "] = "unique($fieldNameBookInventoryContentRaw, $fieldNameUserRaw) on conflict ignore"
    }

    @JvmStatic
    fun createTable(db: SQLiteDatabase) {
        Domain.createTable(db, tableName, COLUMNS)
    }

    @JvmStatic
    fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
        var createSQLs = Domain.upgradeTable(db, tableName, COLUMNS)
        return createSQLs
    }

    @JvmStatic
    fun dropTable(db: SQLiteDatabase) {
        Domain.dropTable(db, tableName)
    }

    /**创建关系表索引
     * */
    @JvmStatic
    fun createIndex(db: SQLiteDatabase) {
        // SQLite column names are case-insensitive, so bookInventoryContent here matches the
        // bookinventorycontent column; the index serves lookups and deletes by content id.
        db.execSQL("create index if not exists bookInventoryCollector_bookInventory_index on $tableName(bookInventoryContent)")
    }

    @JvmStatic
    fun addRelation(db: SQLiteDatabase, bookinventorycontent: BookInventoryContent, user: User) {
        val values = ContentValues()
        values.put(BookInventoryContentCollector.fieldNameBookInventoryContentRaw, bookinventorycontent.id)
        values.put(BookInventoryContentCollector.fieldNameUserRaw, user.id)
        db.insert(BookInventoryContentCollector.tableName, null, values)
    }

    @JvmStatic
    fun addRelation(db: SQLiteDatabase, user: User, bookinventorycontent: BookInventoryContent) {
        val values = ContentValues()
        values.put(BookInventoryContentCollector.fieldNameBookInventoryContentRaw, bookinventorycontent.id)
        values.put(BookInventoryContentCollector.fieldNameUserRaw, user.id)
        db.insert(BookInventoryContentCollector.tableName, null, values)
    }

    @JvmStatic
    fun deleteRelation(db: SQLiteDatabase, obj: BookInventoryContent) {
        val whereClause = fieldNameBookInventoryContentRaw + " = ?"
        val whereArgs = arrayOf(obj.id.toString())
        db.delete(tableName, whereClause, whereArgs)
    }

    @JvmStatic
    fun deleteRelation(db: SQLiteDatabase, obj: User) {
        val whereClause = fieldNameUserRaw + " = ?"
        val whereArgs = arrayOf(obj.id.toString())
        db.delete(tableName, whereClause, whereArgs)
    }

    @JvmStatic
    fun deleteRelation(db: SQLiteDatabase, user: User, bookinventorycontent: BookInventoryContent) {
        val whereClause = fieldNameBookInventoryContentRaw + " = ? AND " + fieldNameUserRaw + " = ?"
        val whereArgs = arrayOf(bookinventorycontent.id.toString(), user.id.toString())
        db.delete(tableName, whereClause, whereArgs)
    }
}
