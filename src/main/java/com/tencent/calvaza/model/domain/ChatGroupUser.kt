/*
 * Defines the ChatGroupUser join table, which links chat groups to users by id, plus helpers to
 * create, upgrade and drop it and to add or remove links. One COLUMNS map, filled when the object
 * initialises, feeds both table creation and upgrade, so the two schemas stay the same.
 * createIndex adds no index for this table.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues

import com.tencent.moai.database.sqlite.SQLiteDatabase

import java.util.LinkedHashMap

import kotlin.jvm.JvmStatic

import moai.storage.Domain

object ChatGroupUser {
    const val tableName : String = "ChatGroupUser"

    const val fieldNameChatGroupRaw : String = "chatgroup"
    const val fieldNameChatGroup: String = tableName + "." + fieldNameChatGroupRaw

    const val fieldNameUserRaw : String = "user"
    const val fieldNameUser: String = tableName + "." + fieldNameUserRaw

    const val fieldNameOfflineRaw : String = "offline"
    const val fieldNameOffline: String = tableName + "." + fieldNameOfflineRaw

    const val fieldNameErrorCountRaw : String = "errorCount"
    const val fieldNameErrorCount: String = tableName + "." + fieldNameErrorCountRaw

    /**
     * A LinkedHashMap keeps the columns in the order they are put below.
     */
    private val COLUMNS : LinkedHashMap<String, String> = LinkedHashMap()

    init {
        COLUMNS.put(fieldNameChatGroupRaw, "integer")
        COLUMNS.put(fieldNameUserRaw, "integer")
        COLUMNS.put(fieldNameOfflineRaw, "integer")
        COLUMNS.put(fieldNameErrorCountRaw, "integer default 0")
        // Table-level unique constraint on the id pair, so re-adding an existing group-user link
        // is ignored instead of raising an error.
        COLUMNS.put(" ", "unique(chatgroup, user) on conflict ignore")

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
     * Inserts only the two ids, so errorCount takes its default 0 and offline stays unset. The
     * mirrored overload below writes the same row.
     */
    @JvmStatic
    fun addRelation(db: SQLiteDatabase, chatgroup: ChatGroup, user: User) {
        val values = ContentValues()
        values.put(fieldNameChatGroupRaw, chatgroup.id)
        values.put(fieldNameUserRaw, user.id)

        db.insert(tableName, null, values)
    }

    @JvmStatic
    fun addRelation(db: SQLiteDatabase, user: User, chatgroup: ChatGroup) {
        val values = ContentValues()
        values.put(fieldNameChatGroupRaw, chatgroup.id)
        values.put(fieldNameUserRaw, user.id)

        db.insert(tableName, null, values)
    }

    /**
     * Clears every member link of this group in one statement.
     */
    @JvmStatic
    fun deleteRelation(db: SQLiteDatabase, obj: ChatGroup) {
        db.delete(tableName, "$fieldNameChatGroupRaw = ?", arrayOf(obj.id.toString()))
    }

    /**
     * Removes this user from all groups at once.
     */
    @JvmStatic
    fun deleteRelation(db: SQLiteDatabase, obj: User) {
        db.delete(tableName, "$fieldNameUserRaw = ?", arrayOf(obj.id.toString()))
    }

    /**
     * Removes just the one pair, leaving the group's other members and the user's other groups
     * untouched.
     */
    @JvmStatic
    fun deleteRelation(db: SQLiteDatabase, user: User, chatgroup: ChatGroup) {
        db.delete(tableName, "$fieldNameChatGroupRaw = ? AND $fieldNameUserRaw = ?", arrayOf(chatgroup.id.toString(), user.id.toString()), )
    }

    @JvmStatic
    fun createIndex(db: SQLiteDatabase) {
    }
}
