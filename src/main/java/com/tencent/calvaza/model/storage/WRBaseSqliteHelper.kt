/*
 * Base for the app's SQLite open helpers. It routes database corruption to a settable static
 * callback, which also receives a default handler, and passes other SQLite exceptions straight to
 * that default handler. Every instance enables write-ahead logging, configures memory-mapped I/O,
 * and hands downgrades to a second static callback. The companion also builds per-account database
 * directories under the app's data directory.
 */
package com.tencent.calvaza.model.storage

import android.content.Context
import android.util.Log
import com.tencent.moai.database.DatabaseErrorHandler
import com.tencent.moai.database.DefaultDatabaseErrorHandler
import com.tencent.moai.database.SQLException
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.util.WRLog
import java.io.File
import moai.io.Files

abstract class WRBaseSqliteHelper(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int)
    : SQLiteOpenHelper(context, name, factory, version, object : DatabaseErrorHandler{
    private val defaultHandler = DefaultDatabaseErrorHandler()

    override fun onCorruption(dbObj: SQLiteDatabase) {
        // With no onCorruption callback set, nothing is done on corruption. The callback receives
        // the default handler so it can delegate to it.
        onCorruption?.invoke(dbObj, defaultHandler)
    }

    override fun onSQLiteException(db: SQLiteDatabase?, e: SQLException?) {
        defaultHandler.onSQLiteException(db, e)
    }
}) {
    init {
        setWriteAheadLoggingEnabled(true)
    }

    override fun onConfigure(db: SQLiteDatabase) {
        // 5 * 1024 * 1024 = 5,242,880 bytes of the database may be memory-mapped.
        db.enableMMAP(5 * 1024 * 1024)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // With no onDowngrade callback set, a downgrade does nothing here.
        onDowngrade?.invoke(db, oldVersion, newVersion)
    }

    companion object {
        private const val TAG = "WRBaseSqliteHelper"

        var onCorruption: ((db: SQLiteDatabase, errorHandler: DatabaseErrorHandler) -> Unit)? = null

        var onDowngrade: ((db: SQLiteDatabase, oldVersion: Int, newVersion: Int) -> Unit)? = null

        /** The selection arguments of a query without placeholders. */
        @JvmField val EMPTY_STRING_ARRAY: Array<String> = arrayOf()

        /**
         * Ends with a separator, so a file name can be appended directly.
         */
        @JvmField val DB_DIR = ModuleContext.app.applicationDataDir + File.separator + "databases" + File.separator

        @JvmStatic fun getAccountDBPath(userVid: String) : String {
            val dbPath = ModuleContext.app.context.applicationInfo.dataDir +File.separator + "databases"+ File.separator+ userVid
            val dbDir = File(dbPath)
            // Creates dataDir/databases/userVid if it is missing. If it cannot be created, the
            // error is logged and an empty string is returned in place of a path.
            return if (dbDir.exists() || Files.tryMkdirs(dbDir) ) {
                dbPath
            } else {
                WRLog.log(Log.ERROR, TAG, "create dbpath err:" + dbDir.absolutePath)
                ""
            }
        }

    }
}
