/*
 * Defines the BookInventoryUser join table, which links book inventories to users by id, plus
 * helpers to create, upgrade, drop and index it and to add or remove links. One COLUMNS map,
 * filled when the object initialises, is passed to both createTable and upgradeTable. A column
 * added there therefore reaches new and existing tables alike. Rows are identified by the id pair,
 * and nothing here writes offline or errorCount.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues

import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.moai.database.sqlite.SQLiteDatabase

import java.util.LinkedHashMap

import kotlin.jvm.JvmStatic

import moai.storage.Domain

object BookInventoryUser {
    const val tableName : String = "BookInventoryUser"
    
    const val fieldNameBookInventoryRaw : String = "bookinventory"
    const val fieldNameBookInventory: String = tableName + "." + fieldNameBookInventoryRaw
    
    const val fieldNameUserRaw : String = "user"
    const val fieldNameUser: String = tableName + "." + fieldNameUserRaw
    
    const val fieldNameOfflineRaw : String = "offline"
    const val fieldNameOffline: String = tableName + "." + fieldNameOfflineRaw
    
    const val fieldNameErrorCountRaw : String = "errorCount"
    const val fieldNameErrorCount: String = tableName + "." + fieldNameErrorCountRaw
    
    /**
     * Insertion order is kept, so columns are listed in the order they are put below.
     */
    private val COLUMNS : LinkedHashMap<String, String> = LinkedHashMap()

    init {
        COLUMNS.put(fieldNameBookInventoryRaw, "integer")
        COLUMNS.put(fieldNameUserRaw, "integer")
        COLUMNS.put(fieldNameOfflineRaw, "integer")
        COLUMNS.put(fieldNameErrorCountRaw, "integer default 0")
        // The blank key carries a table constraint rather than a column. Inserting a pair that
        // already exists, such as inventory 5 with user 9 twice, is skipped instead of failing.
        COLUMNS.put(" ", "unique(bookinventory, user) on conflict ignore")

    }

    @JvmStatic
    fun createTable(db: SQLiteDatabase) {
        Domain.createTable(db, tableName, COLUMNS)
    }

    @JvmStatic
    fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
        return Domain.upgradeTable(db, tableName, COLUMNS)

    }

    @JvmStatic
    fun dropTable(db: SQLiteDatabase) {
        Domain.dropTable(db, tableName)
    }

    /**
     * Both overloads write the same row, and the argument order exists only for callers'
     * convenience. errorCount takes its default 0 and offline is left unset.
     */
    @JvmStatic
    fun addRelation(db: SQLiteDatabase, bookinventory: BookInventory, user: User) {
        val values = ContentValues()
        values.put(fieldNameBookInventoryRaw, bookinventory.id)
        values.put(fieldNameUserRaw, user.id)

        db.insert(tableName, null, values)
    }

    @JvmStatic
    fun addRelation(db: SQLiteDatabase, user: User, bookinventory: BookInventory) {
        val values = ContentValues()
        values.put(fieldNameBookInventoryRaw, bookinventory.id)
        values.put(fieldNameUserRaw, user.id)

        db.insert(tableName, null, values)
    }

    /**
     * Removes every link of this inventory, whichever user it points to.
     */
    @JvmStatic
    fun deleteRelation(db: SQLiteDatabase, obj: BookInventory) {
        db.delete(tableName, "$fieldNameBookInventoryRaw = ?", arrayOf(obj.id.toString()))
    }

    @JvmStatic
    fun deleteRelation(db: SQLiteDatabase, obj: User) {
        db.delete(tableName, "$fieldNameUserRaw = ?", arrayOf(obj.id.toString()))
    }

    /**
     * Removes only the one pair, leaving the inventory's other users linked.
     */
    @JvmStatic
    fun deleteRelation(db: SQLiteDatabase, user: User, bookinventory: BookInventory) {
        db.delete(tableName, "$fieldNameBookInventoryRaw = ? AND $fieldNameUserRaw = ?", arrayOf(bookinventory.id.toString(), user.id.toString()), )
    }

    @JvmStatic
    fun createIndex(db: SQLiteDatabase) {
        db.execSQL("create index if not exists bookInventoryLiker_bookInventory_index on " + tableName + "(" + "bookInventory" + ")")
    }
}
