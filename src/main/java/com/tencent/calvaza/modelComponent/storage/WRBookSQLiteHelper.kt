/*
 * Opens the per-account book database as one process-wide helper and fans its lifecycle out to
 * WRReader, the optional injectImpl and a MemoryReplicator. createInstance must run before
 * sharedInstance is used. Each row change SQLite reports is passed to Domain, Cache, injectImpl
 * and the replicator, except while onUpgrade holds the upgrading flag. Upgrades run drop, WRReader
 * upgrade, inject upgrade and delete in that order, then report completion even on failure.
 */
package com.tencent.calvaza.modelComponent.storage

import android.content.Context

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.model.domain.Setting
import com.tencent.calvaza.model.domain.WRReader
import com.tencent.calvaza.model.storage.MemoryReplicator
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import moai.storage.Cache
import moai.storage.Domain
import moai.storage.UpgradeTableException

class WRBookSQLiteHelper private constructor(context: Context, dbFilePath: String) : WRBaseSqliteHelper(context, dbFilePath, null, WRReader.version) {

    /**
     * Built with this helper; onOpen asks it to replicate Setting and the update hook feeds it
     * each row change.
     */
    val replicator: MemoryReplicator = MemoryReplicator(context, this)
    /**
     * True only while onUpgrade runs so the hook skips rows rewritten by migration; reset in
     * finally so a failed upgrade cannot leave the hook silenced.
     */
    private val mIsUpgrading = AtomicBoolean(false)
    companion object{
        private val instance = AtomicReference<WRBookSQLiteHelper>()
        @JvmStatic
        fun createInstance(vid: String, context: Context): WRBookSQLiteHelper {
            // If two threads race, both may build a helper, but compareAndSet publishes only the
            // first and the loser loops to return the winner. Later calls ignore vid and context
            // and return the stored helper.
            while (true) {
                val current = instance.get()
                if (current != null) {
                    return current
                }
                val update = WRBookSQLiteHelper(context, WRBaseSqliteHelper.getAccountDBPath(vid) + File.separator + DBNAME)
                if (instance.compareAndSet(null, update)) {
                    return update
                }
            }
        }

        @JvmStatic
        fun sharedInstance(): WRBookSQLiteHelper {
            return instance.get()
        }
        // Optional and set from outside; every call on it is null-safe, so the helper also works
        // without one.
        var injectImpl:SqliteInject?=null

        const val DBNAME = "WRReader"
        private const val TAG = "WRBookSQLiteHelper"
    }


    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)

        // Order per change: dirty marker, cache, injectImpl, then replicator.
        db.addUpdateHook { type, dbName, tableName, id ->
            if (mIsUpgrading.get()) {
                WRLog.log(5, TAG, "db is upgrading, ignore updateHook")
            } else {
                Domain.markDirty(db, tableName, id)

                Cache.from(db)?.updateHook(tableName, id)

                injectImpl?.updateHook(tableName, id)

                replicator.updateHook(db, type, dbName, tableName, id)
            }
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        WRReader.onCreate(db)
        injectImpl?.onCreate(db)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        super.onDowngrade(db, oldVersion, newVersion)
        injectImpl?.onDowngrade(db,oldVersion,newVersion)
    }

    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        replicator.replica(Setting::class.java)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Set before any table is touched so migration writes never reach the dirty markers, cache
        // or replicator.
        mIsUpgrading.set(true)
        val start = System.currentTimeMillis()
        try {
            injectImpl?.onDropTable(db,oldVersion)
            // The result becomes injectImpl's upgrade map; an UpgradeTableException here skips
            // injectImpl.onUpgrade and onDeleteTable, logs the error and shows a toast.
            val table=WRReader.onUpgrade(db)
            injectImpl?.onUpgrade(db,oldVersion,table)
            injectImpl?.onDeleteTable(db,oldVersion)
            ELog.log(4, TAG, "Upgrade Table from oldVersion:$oldVersion newVersion:$newVersion", null)
        } catch (e: UpgradeTableException) {
            ELog.log(6, TAG, "UpgradeTable error", e)
            Toasts.s("CalvaZa.proto 改错值了，详情见logcat")
        }finally {
            // Runs even after a failure and receives the millisecond time taken at entry; other
            // exception types still propagate after this.
            injectImpl?.onUpgradeFinish(start)
            mIsUpgrading.set(false)
        }


    }

}
