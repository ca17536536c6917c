/*
 * Callback contract that lets outside code join the book database lifecycle: creation, the upgrade
 * stages, downgrade, and per-row change notices forwarded from the update hook.
 */
package com.tencent.calvaza.modelComponent.storage

import com.tencent.moai.database.sqlite.SQLiteDatabase

interface SqliteInject {
    fun onCreate(db: SQLiteDatabase)
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, upgradeMap: LinkedHashMap<String, Set<String>>)
    fun onUpgradeFinish(start:Long)
    fun onDropTable(db: SQLiteDatabase, oldVersion: Int)
    fun onDeleteTable(db: SQLiteDatabase, oldVersion: Int)
    fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
    fun updateHook(tableName: String, id:Int)

}
