/*
 * Creates and upgrades the Setting, Account and AudioProgress tables, always making tables before
 * indexes, and reports which columns each upgrade added.
 */
package com.tencent.calvaza.model.domain

import com.tencent.moai.database.sqlite.SQLiteDatabase

object WRAccount {

    /**
     * Schema version, read through version.
     */
    private const val VERSION = 1006

    val version: Int
        get() = VERSION

    fun onCreate(db: SQLiteDatabase) {
        Setting.createTable(db)
        Account.createTable(db)
        AudioProgress.createTable(db)
        onCreateIndex(db)
    }

    fun onCreateIndex(db: SQLiteDatabase) {
        Setting.createIndex(db)
        Account.createIndex(db)
        AudioProgress.createIndex(db)
    }

    /**
     * Upgrades each table in turn and records its added column names under the table name. Tables
     * that gained nothing are left out of the result. Indexes are rebuilt only when some table
     * gained a column; for example, one new Account column yields {Account=[that column]} and
     * triggers onCreateIndex.
     */
    fun onUpgrade(db: SQLiteDatabase): kotlin.collections.LinkedHashMap<String, kotlin.collections.Set<String>> {
        val addColsMap = kotlin.collections.LinkedHashMap<String, kotlin.collections.Set<String>>()
        val addColsSetting = Setting.upgradeTable(db)
        addColsMap["Setting"] = addColsSetting.keys

        val addColsAccount = Account.upgradeTable(db)
        addColsMap["Account"] = addColsAccount.keys

        val addColsAudioProgress = AudioProgress.upgradeTable(db)
        addColsMap["AudioProgress"] = addColsAudioProgress.keys

        val addColsNotEmptyMap = kotlin.collections.LinkedHashMap<String, kotlin.collections.Set<String>>()
        for (key in addColsMap.keys) {
            val cols = addColsMap[key]
            if (cols != null && cols.isNotEmpty()) {
                addColsNotEmptyMap[key] = cols
            }
        }
        if (addColsNotEmptyMap.isNotEmpty()) {
            onCreateIndex(db)
        }
        return addColsNotEmptyMap
    }

}
