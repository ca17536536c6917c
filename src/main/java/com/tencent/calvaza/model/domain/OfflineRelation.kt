package com.tencent.calvaza.model.domain

import com.tencent.moai.database.sqlite.SQLiteDatabase

/**
 * Helpers for the join tables whose rows carry an offline state (BookInventoryContentUser,
 * BookInventoryContentCollector ...: two id columns, "offline" and "errorCount", unique on the
 * pair). A change made before the server confirms it is written with its offline type (1 add,
 * 2 remove) and sent later; 0 marks a row the server has confirmed.
 */
object OfflineRelation {
    private const val fieldNameOfflineRaw = "offline"
    private const val fieldNameErrorCountRaw = "errorCount"

    /**
     * Writes the link between the two ids with the given error count and offline type,
     * replacing the row the pair already has (the table's own rule would ignore it).
     */
    @JvmStatic
    fun replaceOfflineType(db: SQLiteDatabase, tableName: String,
                           column1: String, id1: Int,
                           column2: String, id2: Int,
                           errorCount: Int, offline: Int) {
        db.execSQL("INSERT OR REPLACE INTO $tableName ($column1, $column2, $fieldNameErrorCountRaw, $fieldNameOfflineRaw)" +
                " VALUES (?, ?, ?, ?)", arrayOf<Any>(id1, id2, errorCount, offline))
    }

    /** Moves every link of the row with id oldId (in column) to the row's new id newId. */
    @JvmStatic
    fun updateRelationId(db: SQLiteDatabase, tableName: String, column: String, oldId: Int, newId: Int) {
        if (oldId == newId) {
            return
        }
        db.execSQL("UPDATE OR REPLACE $tableName SET $column = ? WHERE $column = ?", arrayOf<Any>(newId, oldId))
    }
}
