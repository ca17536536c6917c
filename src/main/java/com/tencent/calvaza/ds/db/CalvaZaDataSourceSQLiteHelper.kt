/*
 * Builds a SQLite helper whose file is DBNAME inside the directory that
 * WRBaseSqliteHelper.getAccountDBPath returns for vid. It turns on write-ahead logging when
 * constructed. Creation and upgrades are left to the parent, and this class only adds debug logs
 * around them.
 */
package com.tencent.calvaza.ds.db

import android.util.Log
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import com.tencent.calvaza.util.WRLog
import java.io.File

class CalvaZaDataSourceSQLiteHelper(
    vid: String
) : ReadSQLDelightHelper(
    WRApplicationContext.sharedContext(), WRBaseSqliteHelper.getAccountDBPath(vid)
            + File.separator + DBNAME
) {
    companion object {
        private const val DBNAME = "CalvaZaDataSourceDatabase"
        private const val TAG = "CalvaZaDataSourceSQLiteHelper"
    }

    init {
        setWriteAheadLoggingEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // super runs first, so each log line appears only after the parent's work returns without
        // throwing.
        super.onCreate(db)
        WRLog.log(Log.DEBUG, TAG, "onCreate: ")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        super.onUpgrade(db, oldVersion, newVersion)
        WRLog.log(Log.DEBUG, TAG, "onUpgrade: $oldVersion => $newVersion")
    }
}
